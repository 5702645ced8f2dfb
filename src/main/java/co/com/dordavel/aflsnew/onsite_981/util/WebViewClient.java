package co.com.dordavel.aflsnew.onsite_981.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Clase que verifica la conexión a Internet
 */
public class WebViewClient extends android.webkit.WebViewClient {
    /**
     * The timeout before considering that the page failed to load unless
     * it has already been loaded.
     */
    private static final long TIMEOUT = 60 * 1000;

    private boolean isPageLoadedComplete = false;
    /**
     * Starts at 0 and is reset to 0 after each page finish is reported.
     */
    private int errorCode;
    private VerifyConnectionListener connectionListener;

    private void cancelTimer() {
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }


    /**
     * Redirects load in the same view, so the final page, not the redirect, decides the result.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("Error", String.valueOf(errorCode));
        isPageLoadedComplete = true;

        // onPageFinished also fires after a failed load, so the stored error code decides the
        // result. A listener must be set before loading.
        if (errorCode == 0) {
            connectionListener.sendResultConnection(true);
        } else {
            connectionListener.sendResultConnection(false);
        }
        errorCode = 0;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        handleError(errorCode);
    }

    /**
     * Newer platforms report errors here instead of the older callback; both store the code the
     * same way.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        // Same handling as the deprecated variant, for the main frame only
        if (req.isForMainFrame()) {
            handleError(rerr.getErrorCode());
        }
    }

    /**
     * Stores the error code reported while loading the page.
     *
     * @param errorCode Returned error code from creation of the browser.
     */
    private void handleError(int errorCode) {
        this.errorCode = errorCode;
    }


    public void setConnectionListener(VerifyConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public interface VerifyConnectionListener {

        void sendResultConnection(Boolean connection);

    }
}
