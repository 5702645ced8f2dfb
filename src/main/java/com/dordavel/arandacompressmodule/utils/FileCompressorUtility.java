/*
 * Compresses a video, audio or image file with ffmpeg, run through LoadJNI on an AsyncTask, and
 * hands the new path to an OnTaskFinish callback. The package-private constructor stores the
 * activity as the static callback, builds CompressInBackground, clears the static and starts the
 * task, so the calling activity must implement OnTaskFinish. The task writes a temporary file next
 * to the source, with "tmp" added to its base name, then asks GeneralUtils to delete the source
 * and renames the temporary file to the base name with the new extension. Success is decided later
 * from the return code in the ffmpeg log, not from the returned path. Static helpers also check
 * and request the camera and storage permissions.
 */
package com.dordavel.arandacompressmodule.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dordavel.arandacompressmodule.R;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses an image, audio or video file in place with ffmpeg and reports the resulting path
 * through the callback that the task takes when it is built.
 */
public class FileCompressorUtility {

    /**
     * Tag de los archivos de este paquete
     */
    private final static String LOG_TAG = "FileCompressorUtility";
    /**
     * On task finish.
     */
    private static OnTaskFinish onTaskFinish;
    /**
     * Constructor
     **/
    FileCompressorUtility(Activity act, String locationPathFile, int quality, int optionSelected, boolean showProgressBar) {
        // The cast throws ClassCastException if the activity does not implement OnTaskFinish,
        // before any task is created.
        setOnTaskFinish((OnTaskFinish) act);

        // The task constructor copies the static callback into its own field, so the static must
        // be set before this call.
        CompressInBackground compressInBackground = new CompressInBackground(
                act,
                locationPathFile,
                quality,
                optionSelected,
                showProgressBar
        );
        // Clearing the static here does not affect the task, which already holds its own reference
        // to the callback.
        setOnTaskFinish(null);
        compressInBackground.execute();
    }

    /**
     * Constructor vacio
     */
    private FileCompressorUtility() {

    }

    /**
     * Funcion para rotar la imagen tomada por la camara
     *
     * @param photoPath ruta de la imagen
     */
    private static void fixCameraPhotoOrientation(String photoPath) {
        try {
            // Any failure here, such as a missing file or an undecodable image, is only logged,
            // and the file is left as it was.
            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            // Only the three pure rotation tags are handled; any other orientation value,
            // including mirrored ones, leaves the angle at 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;
            // The image is decoded and re-encoded even when the angle is 0, so every image passes
            // through one JPEG round trip at quality 85 before ffmpeg runs.
            Bitmap myBitmap = BitmapFactory.decodeFile(photoPath);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

            // The output stream overwrites the original photo in place, and ffmpeg later reads
            // this rotated copy.
            FileOutputStream out = new FileOutputStream(photoPath);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.i(LOG_TAG, String.valueOf(e));
        }
    }

    /**
     * Sets on task finish.
     *
     * @param onTaskFinish the on task finish
     */
    public static void setOnTaskFinish(OnTaskFinish onTaskFinish) {
        FileCompressorUtility.onTaskFinish = onTaskFinish;
    }

    /**
     * Comprueba si ya se asigno un permiso.
     *
     * @param context    the context
     * @param permission the permission
     * @return the boolean
     */
    public static boolean checkPermission(Context context, String permission) {
        // Works on every API level through ContextCompat, unlike the request helpers below.
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Solicitar permiso camara.
     *
     * @param activity the activity
     */
    public static void requestPermisionCamera(AppCompatActivity activity) {
        // Runtime permission requests exist only from Android M on, so on older versions nothing
        // is requested. The request is also skipped when the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request the permission...
                activity.requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        AppConstant.MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    /**
     * Solicitar permiso write sd.
     *
     * @param activity the activity
     */
    public static void requestPermisionWriteSD(AppCompatActivity activity) {
        // Unlike the camera helper, this one requests the permission without first checking
        // whether it is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    AppConstant.MY_PERMISSIONS_REQUEST_WRITE_SD);
        }
    }

    /**
     * Returns everything before the last dot and keeps any inner dots: "a.b.mp4" gives "a.b". With
     * no dot there is a single part, so the loop never runs and the result is empty.
     */
    private static String getFileName(String locationPathFile) {
        String nameFile = "";
        String[] parts = locationPathFile.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            nameFile += (i > 0 ? "." : "") + parts[i];
        }
        return nameFile;
    }

    /**
     * Returns the text after the last dot: "clip.tmp.mp4" gives "mp4". With no dot the whole
     * string is returned.
     */
    private static String getFileExtention(String locationPathFile) {
        String[] parts = locationPathFile.split("\\.");
        String extension = parts[parts.length - 1];
        return extension;
    }

    /**
     * Proceso para compresion de archivos
     */
    public static class CompressInBackground extends AsyncTask<String, Integer, String> {
        Activity act;
        /**
         * Copied from the outer static at construction, so each task keeps its own callback even
         * after the static is cleared.
         */
        OnTaskFinish taskFinish;
        ProgressDialog progressDialog;
        /**
         * Set in doInBackground and read in onPostExecute to get the ffmpeg return code.
         */
        String locationPathFile, vkLogPath;
        int quality, optionSelected;
        boolean showProgressBar;

        /**
         * Constructor con parametros
         *
         * @param act             the act
         * @param locationPathFile the file path
         * @param quality         the quality
         * @param optionSelect    the option select
         * @param showProgressBar show the progress dialog
         */
        CompressInBackground(Activity act, String locationPathFile, int quality, int optionSelect, boolean showProgressBar) {
            this.act = act;
            this.taskFinish = onTaskFinish;
            this.locationPathFile = locationPathFile;
            this.quality = quality;
            this.optionSelected = optionSelect;
            this.showProgressBar = showProgressBar;
        }

        /**
         * Diplay progressbar.
         */
        @Override
        protected void onPreExecute() {
            // The dialog exists only when showProgressBar is true, and onPostExecute dismisses it
            // under the same check.
            if (showProgressBar) {
                progressDialog = new ProgressDialog(act);
                progressDialog.setMessage(act.getResources().getString(R.string.title_compress_file));
                progressDialog.show();
            }
        }

        /**
         * Compress the file with ffmpeg in background.
         **/
        @Override
        protected String doInBackground(String... params) {

            String appName = GeneralUtils.getAppName(act);
            // The app's external downloads folder is where ffmpeg works and writes vk.log.
            // getExternalFilesDir can return null when external storage is unavailable, and then
            // this line throws.
            File mainGenericfolder = new File(act.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/");

            String appLogFile = mainGenericfolder + "/" + appName;
            // Example: "/x/y/clip.mp4" gives sourceFileName "clip.mp4" and folderPath "/x/y/",
            // keeping the trailing slash.
            String[] pathParts = this.locationPathFile.split("/");
            String sourceFileName = pathParts[pathParts.length - 1];
            String folderPath = this.locationPathFile.substring(0, this.locationPathFile.length() - sourceFileName.length());
            // For "clip.mp4" the name grows to "cliptmp" here and then gets the extension of the
            // chosen media type, such as "cliptmp.mp4".
            StringBuilder fileName = new StringBuilder();
            fileName.append(getFileName(sourceFileName));
            fileName.append("tmp");
            List<String> list = new ArrayList<>();
            if (this.optionSelected == AppConstant.IS_VIDEO) {
                fileName.append(".mp4");
                // Any quality value other than CALIDAD_ALTA or CALIDAD_MEDIA falls to the last,
                // lowest-bitrate branch. The audio bitrates are 256k, 128k and 64k, and the video
                // bitrates are 1024k, 512k and 256k.
                if (this.quality == AppConstant.CALIDAD_ALTA) {
                    list.add("ffmpeg");
                    list.add("-i");
                    list.add(this.locationPathFile);
                    list.add("-ab");
                    list.add("256k");
                    list.add("-b");
                    list.add("1024k");
                    list.add("-vcodec");
                    list.add("mpeg4");
                    list.add(folderPath + fileName.toString());
                } else if (this.quality == AppConstant.CALIDAD_MEDIA) {
                    list.add("ffmpeg");
                    list.add("-i");
                    list.add(this.locationPathFile);
                    list.add("-ab");
                    list.add("128k");
                    list.add("-b");
                    list.add("512k");
                    list.add("-vcodec");
                    list.add("mpeg4");
                    list.add(folderPath + fileName.toString());
                } else {
                    list.add("ffmpeg");
                    list.add("-i");
                    list.add(this.locationPathFile);
                    list.add("-ab");
                    list.add("64k");
                    list.add("-b");
                    list.add("256k");
                    list.add("-vcodec");
                    list.add("mpeg4");
                    list.add(folderPath + fileName.toString());
                }
            } else if (this.optionSelected == AppConstant.IS_AUDIO) {
                fileName.append(".mp3");
                // Only the audio bitrate changes between the levels here: 320k, 160k or 8k.
                if (this.quality == AppConstant.CALIDAD_ALTA) {
                    list.add("ffmpeg");
                    list.add("-i");
                    list.add(this.locationPathFile);
                    list.add("-b:a");
                    list.add("320k");
                    list.add(folderPath + fileName.toString());
                } else if (this.quality == AppConstant.CALIDAD_MEDIA) {
                    list.add("ffmpeg");
                    list.add("-i");
                    list.add(this.locationPathFile);
                    list.add("-b:a");
                    list.add("160k");
                    list.add(folderPath + fileName.toString());
                } else {
                    list.add("ffmpeg");
                    list.add("-i");
                    list.add(this.locationPathFile);
                    list.add("-b:a");
                    list.add("8k");
                    list.add(folderPath + fileName.toString());
                }
            } else if (this.optionSelected == AppConstant.IS_IMAGE) {
                //Corregir la orientacion de la foto
                fixCameraPhotoOrientation(locationPathFile);
                // For mjpeg a lower -q:v value means higher quality, so CALIDAD_ALTA uses 1 and
                // the fallback uses 20.
                fileName.append(".jpg");
                if (this.quality == AppConstant.CALIDAD_ALTA) {
                    list.add("ffmpeg");
                    list.add("-i");
                    list.add(this.locationPathFile);
                    list.add("-vcodec");
                    list.add("mjpeg");
                    list.add("-q:v");
                    list.add("1");
                    list.add(folderPath + fileName.toString());
                } else if (this.quality == AppConstant.CALIDAD_MEDIA) {
                    list.add("ffmpeg");
                    list.add("-i");
                    list.add(this.locationPathFile);
                    list.add("-vcodec");
                    list.add("mjpeg");
                    list.add("-q:v");
                    list.add("10");
                    list.add(folderPath + fileName.toString());
                } else {
                    list.add("ffmpeg");
                    list.add("-i");
                    list.add(this.locationPathFile);
                    list.add("-vcodec");
                    list.add("mjpeg");
                    list.add("-q:v");
                    list.add("20");
                    list.add(folderPath + fileName.toString());
                }

            }

            // The log is deleted before the run so that the return code read in onPostExecute
            // comes from this run's log.
            this.vkLogPath = String.valueOf(mainGenericfolder) + "/vk.log";

            GeneralUtils.deleteFileUtil(vkLogPath);

            // The output goes to the source file's own folder, which is created here if it is
            // missing.
            if (!GeneralUtils.checkIfFolderExists(folderPath)) {
                GeneralUtils.createFolder(folderPath);
            }
            LoadJNI vk = new LoadJNI();
            try {
                // The second argument is ffmpeg's working folder, where vk.log is written. A
                // CommandValidationException skips the rename, deletion and log copy, and the task
                // returns an empty string.
                vk.run(list.toArray(new String[list.size()]), mainGenericfolder + "/", act);
                //Copy logs
                GeneralUtils.copyFileToFolder(this.vkLogPath, appLogFile);
                // delete the original file
                GeneralUtils.deleteFile(this.locationPathFile);
                // The extension is taken from the temporary name, so it is the new type's
                // extension, not the source's.
                String extension = getFileExtention(fileName.toString());
                File tempFile = new File(folderPath + fileName.toString());
                String newName = fileName.toString();
                // strip "tmp" and the extension (7 chars) from the temporary name
                newName = newName.substring(0, newName.length() - 7);
                File newfile = new File(folderPath + newName + "." + extension);
                // With "cliptmp.mp4" this renames the file to "clip.mp4". If the rename fails, the
                // caller gets the temporary path instead.
                if (tempFile.renameTo(newfile)) {
                    return newfile.getAbsolutePath();
                }
                return tempFile.getAbsolutePath();

            } catch (CommandValidationException e) {
                Log.d(LOG_TAG, String.valueOf(e));
            }

            // Reached only after a CommandValidationException. onPostExecute still decides success
            // from the log status.
            return "";
        }

        /**
         * Dismiss progressbar and send the compressed file path with the task's own callback.
         **/
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (showProgressBar) {
                progressDialog.dismiss();
            }


            // The status is read from vk.log, so the success branch can deliver an empty result
            // when the command was rejected but an old log remained.
            final String status = GeneralUtils.getReturnCodeFromLog(this.vkLogPath);
            this.act.runOnUiThread(new Runnable() {
                public void run() {
                    // On success the toast appears only when the progress dialog was shown, but
                    // the error toast is always shown.
                    if (status.equals(act.getResources().getString(R.string.code_success))) {
                        if (showProgressBar) {
                            Toast.makeText(act, act.getResources().getString(R.string.title_compress_file_success), Toast.LENGTH_LONG).show();
                        }
                        taskFinish.publishResult(result);
                    } else {
                        Toast.makeText(act, act.getResources().getString(R.string.title_compress_file_error), Toast.LENGTH_LONG).show();
                        // The callback always receives an empty string on failure, as the
                        // interface's contract states, whatever doInBackground returned.
                        taskFinish.publishResult("");
                    }
                }
            });

        }
    }

    /**
     * Interfaz que usa la clase FileCompressorUtility para publicar el evento finalizado del proceso
     */
    public interface OnTaskFinish {
        /**
         * Publica la url de mi archivo comprimido al finalizar proceso.
         *
         * @param result ruta del archivo comprimido, o vacio si hubo error
         */
        void publishResult(String result);
    }
}
