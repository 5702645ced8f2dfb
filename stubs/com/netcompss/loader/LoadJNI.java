/*
 * STAND-IN for ffmpeg4android's com.netcompss.loader.LoadJNI (native ffmpeg transcoder), a library
 * that cannot be had for this build. It does not transcode: only what FileCompressorUtility calls.
 */
package com.netcompss.loader;

import android.content.Context;
import android.text.TextUtils;

import com.netcompss.ffmpeg4android.CommandValidationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Stand-in: runs an ffmpeg command line ("ffmpeg -i input ... output") by copying the input file
 * to the output path unchanged, and writes the run's log to workFolder + "vk.log" ending, as a
 * finished run does, with its return code ("Return Code: 0" on success, 1 if the copy failed).
 */
public class LoadJNI {

    public void run(String[] args, String workFolder, Context ctx) throws CommandValidationException {
        int inputIndex = java.util.Arrays.asList(args).indexOf("-i") + 1;
        if (inputIndex == 0 || inputIndex >= args.length - 1) {
            throw new CommandValidationException("Command needs -i <input> and an output: " + TextUtils.join(" ", args));
        }
        int returnCode = 0;
        String error = null;
        try (InputStream in = new FileInputStream(args[inputIndex]);
             OutputStream out = new FileOutputStream(args[args.length - 1])) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            returnCode = 1;
            error = String.valueOf(e);
        }
        try (PrintWriter log = new PrintWriter(new File(workFolder, "vk.log"))) {
            log.println(TextUtils.join(" ", args));
            if (error != null) {
                log.println(error);
            }
            log.println("Return Code: " + returnCode);
        } catch (IOException e) {
            // no log: the caller reads no return code, which counts as a failed run
        }
    }
}
