/*
 * Saves a downloaded response body to a file, builds the app's folder tree under the external
 * Downloads files directory, and opens a saved attachment in another app. writeFileToDisk creates
 * the folders before it streams the body, so a target path inside one of them has its parent
 * directory in place. openFile turns a stored attachment path into a content URI and picks a MIME
 * type from the extension through getTypeIntentView. Every folder location comes from string
 * resources read through FieldServiceApplication, so these methods depend on its context and
 * current activity being available.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileRequestUtils {

    /**
     * Calls createAppFolders first so the app folders exist before the stream is written under
     * them. Read and write errors are only printed, not thrown. On such an error the partly written
     * file is deleted and null is returned.
     */
    public File writeFileToDisk(ResponseBody body, String path){
        createAppFolders();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File file = null;
        try {
            file = new File(path);
            // Copies in 1024-byte chunks. read returns -1 only at the end of the body, and
            // otherwise returns how many bytes of the buffer are valid, so only that many are
            // written.
            byte[] buffer = new byte[1024];
            inputStream = body.byteStream();
            // FileOutputStream truncates any existing file at path. It throws
            // FileNotFoundException, which is an IOException, when the parent directory is
            // missing, so that case ends in the catch below.
            outputStream = new FileOutputStream(file);
            int read;
            while((read = inputStream.read( buffer )) != -1 ){
                outputStream.write( buffer, 0, read );
            }
            outputStream.flush();
        }
        catch( IOException e ) {
            e.printStackTrace();
            if( file != null ) {
                file.delete();
            }
            file = null;
        }
        finally {
            // Each stream is closed in its own try, so a failure closing the input is printed and
            // the output is still closed.
            if( inputStream != null ) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Existing folders are left as they are. Each mkdir creates a single level and its result is
     * ignored, so the app folder has to be made before the subfolders beneath it; if one level
     * fails, the deeper folders silently stay absent.
     */
    public static void createAppFolders(){
        File appFolder   = new File(FieldServiceApplication.getAppContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                FieldServiceApplication.getContext().getString(R.string.app_folder_path));
        if (!appFolder.exists())
            appFolder.mkdir();

        // The subfolder string is appended to the app folder string with no separator, so any path
        // separator has to be part of the string resources themselves.
        File imagesFolder   = new File(FieldServiceApplication.getAppContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                        FieldServiceApplication.getContext().getString(R.string.image_folder_path));
        if (!imagesFolder.exists())
            imagesFolder.mkdir();

        File videosFolder   = new File(FieldServiceApplication.getAppContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                        FieldServiceApplication.getContext().getString(R.string.video_folder_path));
        if (!videosFolder.exists())
            videosFolder.mkdir();

        File audiosFolder   = new File(FieldServiceApplication.getAppContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                        FieldServiceApplication.getContext().getString(R.string.audio_folder_path));
        if (!audiosFolder.exists())
            audiosFolder.mkdir();

        File documentsFolder   = new File(FieldServiceApplication.getAppContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                        FieldServiceApplication.getContext().getString(R.string.documents_folder_path));
        if (!documentsFolder.exists())
            documentsFolder.mkdir();

        File logsFolder   = new File(FieldServiceApplication.getAppContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                        FieldServiceApplication.getContext().getString(R.string.logs_folder_path));
        if (!logsFolder.exists())
            logsFolder.mkdir();

        // Unlike the others, this folder is built from the current activity rather than the
        // application context, as an absolute path string ending in a slash, and it is not
        // prefixed with app_folder_path.
        File imageLayerFolder   = new File(FieldServiceApplication.getCurrentActivity()
                .getExternalFilesDir(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" +
                        FieldServiceApplication.getCurrentActivity()
                .getString(R.string.image_layer_path) + "/");
        if (!imageLayerFolder.exists())
            imageLayerFolder.mkdir();
    }

    /**
     * Opens the attachment's file in whichever app the user picks from a chooser. Any failure,
     * such as a null path or a file outside the provider's configured paths, is only logged under
     * the tag Exception.
     */
    public static void openFile(Attachment attachment) {
        try {
            File file      = new File(attachment.getPath());
            // The authority must match the FileProvider declared for the app; otherwise
            // getUriForFile throws and the catch below logs it.
            Uri uri     = FileProvider.getUriForFile(FieldServiceApplication.getCurrentActivity(),
                    "co.com.dordavel.aflsnew.onsite_981",
                    file);
            Intent intent   = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getTypeIntentView(attachment.getExtension()));
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            // Lets the receiving app read the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser is started from the application context, not from an activity, which is
            // why FLAG_ACTIVITY_NEW_TASK is added to it.
            FieldServiceApplication.getAppContext()
                    .startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch ( Exception e ) {
            Log.d("Exception", String.valueOf(e));
        }
    }

    public static String getTypeIntentView( String extension ) {
        if ( extension.contains("doc") ||  extension.contains("docx") ) {
            return "application/msword";
        }
        else if ( extension.contains("pdf") ) {
            return "application/pdf";
        }
        else if ( extension.contains("ppt") ||  extension.contains("pptx") ) {
            return "application/vnd.ms-powerpoint";
        }
        else if ( extension.contains("xls") ||  extension.contains("xlsx") || extension.contains("csv") ) {
            return "application/vnd.ms-excel";
        }
        else if ( extension.contains("zip") || extension.contains("rar") ) {
            return "application/zip";
        }
        else if ( extension.contains("rtf") ) {
            return "application/rtf";
        }
        else if ( extension.contains("wav") || extension.contains("mp3") ) {
            return "audio/x-wav";
        }
        else if ( extension.contains("gif") ) {
            return "image/gif";
        }
        else if ( extension.contains("jpg") || extension.contains("jpeg") || extension.contains("png") ) {
            return "image/jpeg";
        }
        else if (extension.contains("txt")) {
            return "text/plain";
        }
        else if ( extension.contains("3gp") || extension.contains("mpg") || extension.contains("mpeg") ||
                extension.contains("mpe") || extension.contains("mp4") || extension.contains("avi") ) {
            return "video/*";
        }
        else
            return "*/*";
    }

}
