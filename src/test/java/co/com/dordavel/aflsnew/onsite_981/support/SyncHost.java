package co.com.dordavel.aflsnew.onsite_981.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.com.dordavel.aflsnew.onsite_981.account.FieldAccountAuthenticator;
import co.com.dordavel.aflsnew.onsite_981.sync.service.SyncService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part of the syncs the app asks for, for a logged-in app ({@link LoggedIn}). Before a sync the
 * app checks the connection by loading a page in a hidden WebView (SyncServer → AppUtils.checkConnectionInternet);
 * {@link #answerProbes()} lets those pages load. The app then asks Android's sync manager for a sync
 * (ContentResolver.requestSync); {@link #runRequestedSync()} runs it as the sync manager does: it binds the
 * manifest's SyncService, lets the account's authenticator give the token, starts the sync adapter with the
 * request's extras and waits until the FullSync reply has been processed. {@link #failProbes()} answers the
 * pages as an offline device does. Tests using it declare
 * {@code @Config(shadows = SyncHost.ProbeWebView.class)}.
 */
public final class SyncHost {

    private static final String ACCOUNT_TYPE = "co.com.dordavel.authentication.account";
    public static final String AUTHORITY = "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider";

    private static final List<WebView> probes = new ArrayList<>();

    private SyncHost() {
    }

    /** Robolectric's WebView, which keeps the views that were asked to load a page. */
    @Implements(WebView.class)
    public static class ProbeWebView extends ShadowWebView {

        @RealObject
        private WebView view;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            synchronized (probes) {
                probes.add(view);
            }
        }
    }

    /** Loads every page the app asked for since the last call (the device is online); returns how many. */
    public static int answerProbes() {
        return answerProbes(true, false);
    }

    /** As answerProbes, but an image of each page fails to load (its host is blocked); the pages themselves load. */
    public static int answerProbesWithABlockedImage() {
        return answerProbes(true, true);
    }

    /**
     * Fails every page the app asked for since the last call (the device is offline: the host name does not
     * resolve, which the web engine reports before the page finishes); returns how many.
     */
    public static int failProbes() {
        return answerProbes(false, false);
    }

    private static int answerProbes(boolean online, boolean blockedImage) {
        LoggedIn.settle();
        List<WebView> pending;
        synchronized (probes) {
            pending = new ArrayList<>(probes);
            probes.clear();
        }
        int answered = 0;
        for (WebView view : pending) {
            if (view.getContext().getApplicationContext() == RuntimeEnvironment.getApplication()) { // not an earlier test's
                ShadowWebView page = Shadow.extract(view);
                page.getWebViewClient().onPageStarted(view, page.getLastLoadedUrl(), null);
                if (!online) {
                    page.getWebViewClient().onReceivedError(view, request(page.getLastLoadedUrl(), true), hostNotFound());
                }
                if (blockedImage) {
                    page.getWebViewClient().onReceivedError(view, request(page.getLastLoadedUrl() + "logo.png", false), hostNotFound());
                }
                page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
                answered++;
            }
        }
        LoggedIn.settle();
        return answered;
    }

    /** The extras of the sync the app asked for and the host has not run yet; null when none is pending. */
    public static Bundle requestedSync() {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account(), AUTHORITY);
        return status.syncRequests > 0 ? status.syncExtras : null;
    }

    /** Runs the pending sync with its extras (it is no longer pending then) and waits for its work to end. */
    public static void runRequestedSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = account();
        Bundle extras = requestedSync();
        if (extras == null) {
            throw new AssertionError("the app asked for no sync");
        }
        ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests = 0;
        AccountManager accounts = AccountManager.get(app);
        String token = new FieldAccountAuthenticator(app).getAuthToken(null, account, "authTokenType", null)
                .getString(AccountManager.KEY_AUTHTOKEN);
        accounts.setAuthToken(account, "authTokenType", token);

        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        CountDownLatch finished = new CountDownLatch(1);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter serves only the system's sync manager
        try {
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    finished.countDown();
                }
            }, AUTHORITY, account, new Bundle(extras));
        } finally {
            ShadowBinder.reset();
        }
        LoggedIn.until(() -> finished.getCount() == 0, "the sync adapter to finish");
        LoggedIn.settle();
        // The FullSync reply is processed on a thread of its own (FullSyncResponse), which may start more calls.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().matches("Thread-\\d+")) {
                LoggedIn.until(() -> !thread.isAlive(), "the FullSync reply to be processed");
            }
        }
        LoggedIn.settle();
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static WebResourceError hostNotFound() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }

    private static Account account() {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(ACCOUNT_TYPE)[0];
    }
}
