package com.dordavel.arandacompressmodule.utils;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the compress module and its entry point compressFile.
 */
public class GeneralUtils {

    private final static String LOG_TAG = "GeneralUtils";
    /**
     * Start of the line of the ffmpeg log (vk.log) that holds the return code of the run, 0 on
     * success, e.g. "Return Code: 0".
     */
    private final static String RETURN_CODE_PREFIX = "Return Code:";

    /**
     * Compresses the file in place in the background. option is AppConstant.IS_VIDEO, IS_AUDIO
     * or IS_IMAGE, quality is AppConstant.CALIDAD_ALTA, CALIDAD_MEDIA or CALIDAD_BAJA. The
     * activity must implement FileCompressorUtility.OnTaskFinish, which receives the path of the
     * result ("" on error).
     */
    public static void compressFile(File file, Activity act, int option, boolean showProgressBar, int quality) {
        new FileCompressorUtility(act, file.getAbsolutePath(), quality, option, showProgressBar);
    }

    /**
     * Label of the application.
     */
    public static String getAppName(Activity act) {
        return act.getApplicationInfo().loadLabel(act.getPackageManager()).toString();
    }

    /**
     * Deletes the file if it exists.
     */
    public static void deleteFileUtil(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean checkIfFolderExists(String path) {
        File folder = new File(path);
        return folder.exists() && folder.isDirectory();
    }

    public static void createFolder(String path) {
        new File(path).mkdirs();
    }

    /**
     * Copies srcFile, under its own name, into the folder destPath, which is created if needed.
     * A failed copy is only logged.
     */
    public static void copyFileToFolder(String srcFile, String destPath) {
        File src = new File(srcFile);
        File folder = new File(destPath);
        folder.mkdirs();
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(new File(folder, src.getName()))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        }
    }

    public static void deleteFile(String path) {
        deleteFileUtil(path);
    }

    /**
     * Return code written in the ffmpeg log at vkLogPath ("0" for a successful run), taken from
     * its last "Return Code:" line; "" when the log or the line is missing.
     */
    public static String getReturnCodeFromLog(String vkLogPath) {
        String returnCode = "";
        try (BufferedReader reader = new BufferedReader(new FileReader(vkLogPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(RETURN_CODE_PREFIX)) {
                    returnCode = line.substring(RETURN_CODE_PREFIX.length()).trim();
                }
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        }
        return returnCode;
    }
}
