/*
 * STAND-IN for zxing's legacy com.google.zxing.client.android.CaptureActivity, which cannot be had
 * for this build. The scanning is done by zxing-android-embedded's CaptureActivity (same intent
 * contract: the result comes back in the "SCAN_RESULT" extra).
 */
package com.google.zxing.client.android;

public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {}
