/*
 * Shows a remote configuration page in a WebView, addressed by a URL built from the three intent
 * extras ci_url, ci_id and ci_token. Each load, the first one and each pull-to-refresh, is paired
 * with an AsyncTaskResponse that requests the same URL in the background and shows an alert
 * overlay when the status is not 200. WebView load errors show the same alert. The progress
 * callback switches between the spinner layout and the swipe-refresh container. The view fields
 * are shared by these callbacks and the task, so onCreate assigns them before the first load
 * starts.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity which represents the user interface of the configuration settings of
 * a CI.
 */
public class CIConfigurationActivity extends AppCompatActivity {

	/**
	 * Class TAG
	 */
	private static final String LOG_TAG = "CIConfigurationActivity";

	/**
	 * View object, {@link SwipeRefreshLayout} reference
	 */
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * View object, {@link RelativeLayout} reference
	 */
	private RelativeLayout relativeLayoutProgress;

	/**
	 * View object, {@link ProgressBar} reference
	 */
	private ProgressBar progressBar;

	/**
	 * The CI id for the fieldservice configuration
	 */
	private String ciId;

	/**
	 * The CI url for the fieldservice configuration
	 */
	private String ciUrl;

	/**
	 * The CI token for the fieldservice configuration
	 */
	private String ciToken;

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState
	 *            a reference to a {@link Bundle} transfer object
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FieldServiceApplication.setCurrentActivity(this);
		CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
		setContentView(R.layout.activity_ciconfiguration);

		final Toolbar toolbar = findViewById(R.id.toolBarIcConfig);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
		AppUtils.changeColorActionBar(toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}

		// A stored value of 0 counts as no saved colour and is replaced by the default, so a saved
		// colour equal to 0 can never be applied.
		int color = SharedPreferencesEditor.getInt("colorImage");
		if (color == 0) {
			color = ContextCompat.getColor(FieldServiceApplication.getAppContext(),
					R.color.green_rgb_pressed);
		}

		// setStatusBarColor exists only from API 21, so older devices keep their default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}

		// Get reference of User Interface
		WebView webView = findViewById(R.id.webViewConfiguration);
		relativeLayoutProgress = findViewById(R.id.relativeProgress);
		// The spinner is looked up inside the progress layout, not the whole content view.
		progressBar = relativeLayoutProgress.findViewById(R.id.loading_spinner);
		swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
		swipeRefreshLayout.setColorSchemeResources(R.color.light_green);

		// Set WebView properties & SwipeRefreshLayout
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Without extras the three fields stay null, and the URL below is still built from
			// them.
			ciId = getIntent().getStringExtra("ci_id");
			ciUrl = getIntent().getStringExtra("ci_url");
			ciToken = getIntent().getStringExtra("ci_token");
		}

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Every progress event, including the first, hides the content and shows the
				// spinner. Only the event at 100 reverses this, so the page stays hidden until it
				// has fully loaded.
				relativeLayoutProgress.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setVisibility(View.GONE);

				// WebView reports 0 to 100, while the activity's window progress runs from 0 to
				// 10000, so the value is scaled. For example, 45 becomes 4500.
				CIConfigurationActivity.this.setProgress(newProgress * 100);

				if (newProgress == 100) {
					webView.setVisibility(View.VISIBLE);
					relativeLayoutProgress.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP subresources on an HTTPS page.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

		// The parts are concatenated without encoding. For example, ciUrl "U", id "7" and token
		// "abc" give "U?id=7&token=abc".
		final String urlCIConfiguration = ciUrl + "?id=" + ciId + "&token=" + ciToken;
		// Verify connection.
		new AsyncTaskResponse().execute(urlCIConfiguration);

		// The request-based overload is used on newer platform versions and the three-argument one
		// on older ones, so both show the same alert.
		webView.setWebViewClient(new WebViewClient() {
			/**
			 * API New
			 */
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
				super.onReceivedError(view, request, error);
				NotificationsManager.getInstance().createInAppMessageOverlay(
						CIConfigurationActivity.this,
						getResources().getString(R.string.error_connection_server),
						AppMsg.STYLE_ALERT);
				// Stops any refresh spinner and shows the container again, so the user can pull to
				// retry.
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
			}

			/**
			 * API Old
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				NotificationsManager.getInstance().createInAppMessageOverlay(
						CIConfigurationActivity.this,
						getResources().getString(R.string.error_connection_server),
						AppMsg.STYLE_ALERT);
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
			}

		});

		// The client is set before this call so errors from this first load reach it.
		webView.loadUrl(urlCIConfiguration);
		swipeRefreshLayout.setOnRefreshListener(() -> {
			// Verify connection.
			new AsyncTaskResponse().execute(urlCIConfiguration);
			webView.loadUrl(urlCIConfiguration);
			// The refresh indicator is cleared at once, because the progress callback shows the
			// spinner layout instead.
			swipeRefreshLayout.setRefreshing(false);
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity again on resume, since another activity may have replaced it
		// while this one was in the background.
		FieldServiceApplication.setContext(getApplicationContext());
		FieldServiceApplication.setCurrentActivity(this);
		AppUtils.initMessageOnline(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context so Calligraphy applies the default font set in onCreate.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The Up arrow just closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

	/**
	 * Sends a HTTP request to a server
	 */
	public class AsyncTaskResponse extends AsyncTask<String, Void, Integer> {

		/**
		 * getResponseCode sends the request and reads the status line. A malformed URL or an I/O
		 * failure leaves responseCode at 0, which is logged and then treated like any other status
		 * that is not OK.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int responseCode = 0;
			HttpURLConnection urlcon = null;
			try {
				urlcon = (HttpURLConnection) new URL(params[0]).openConnection();
				responseCode = urlcon.getResponseCode();
			} catch (MalformedURLException e) {
				Log.d(LOG_TAG, String.valueOf(e));
			} catch (IOException e1) {
				Log.d(LOG_TAG, String.valueOf(e1));
			} finally {
				// Disconnects in every case, including after an exception, when the connection was
				// opened.
				if (urlcon != null) {
					urlcon.disconnect();
				}
			}
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer responseCode) {
			super.onPostExecute(responseCode);
			// This runs on the UI thread, and only 200 passes. For example, a 0 from a failed
			// request, a 404 or a 204 all show the alert.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				// Error connection to the server.
				NotificationsManager.getInstance().createInAppMessageOverlay(
						CIConfigurationActivity.this,
						getResources().getString(R.string.error_connection_server),
						AppMsg.STYLE_ALERT);
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}
