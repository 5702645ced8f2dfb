package co.com.dordavel.aflsnew.onsite_981.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import co.com.dordavel.aflsnew.onsite_981.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uris returned by the camera, gallery and document pickers into files the app can
 * read, compress and upload.
 */
public class FileUtils {

    /**
     * A file Uri gives its own file. Any other Uri is copied, under its display name, into the
     * app's documents folder and that copy is returned.
     */
    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                context.getString(R.string.app_folder_path) + context.getString(R.string.documents_folder_path));
        folder.mkdirs();
        File file = new File(folder, new File(getDisplayName(context, uri)).getName());
        copy(context, uri, file);
        return file;
    }

    /**
     * Copies the content of the Uri to destPath. A failed copy throws, unchecked, to the caller.
     */
    public static void saveFileFromUri(Context context, Uri uri, String destPath) {
        try {
            copy(context, uri, new File(destPath));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** OpenableColumns.DISPLAY_NAME of the Uri, or its last path segment when there is none. */
    private static String getDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    private static void copy(Context context, Uri uri, File file) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("No content for " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
