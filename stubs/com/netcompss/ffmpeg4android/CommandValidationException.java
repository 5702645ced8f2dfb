/*
 * STAND-IN for ffmpeg4android's com.netcompss.ffmpeg4android.CommandValidationException, a library
 * that cannot be had for this build. Only what FileCompressorUtility uses.
 */
package com.netcompss.ffmpeg4android;

/**
 * Stand-in: thrown by LoadJNI.run for a command it cannot run.
 */
public class CommandValidationException extends Exception {

    public CommandValidationException(String message) {
        super(message);
    }
}
