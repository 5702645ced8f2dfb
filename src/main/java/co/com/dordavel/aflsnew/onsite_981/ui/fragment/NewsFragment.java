/*
 * Shows a web page inside a WebView, or an offline watermark instead, depending on a stored
 * connectivity flag. A boolean argument picks the page: a fixed policies address, or the stored
 * news URL. When the stored URL is empty, it falls back to the session's base URL. While the page
 * loads, the Chrome client keeps a progress spinner visible. At 100 percent it swaps the spinner
 * and watermark for the page.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Sessions;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

public class NewsFragment extends Fragment {


    /**
     * Holds the last value passed to setProgress, which is the page percent multiplied by 100.
     */
    private int progress;
    private ProgressBar progressBar;
    private RelativeLayout relativeLayoutProgress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without arguments, or without the "iSPolicies" key, Bundle.getBoolean yields false, so
        // the news page is chosen.
        boolean isPolicies = false;
        if(getArguments()!=null) {
            isPolicies = getArguments().getBoolean("iSPolicies");
        }
        View view =  inflater.inflate(R.layout.fragment_news, container, false);
        final WebView viewPage =  view.findViewById(R.id.webViewNews);
        relativeLayoutProgress = view.findViewById(R.id.relativeProgress);
        progressBar = relativeLayoutProgress.findViewById(R.id.loading_spinner);
        final RelativeLayout markWaterOffLine =  view.findViewById(R.id.relativeImageMark);

        // Read once per view creation, so a later change to the stored flag only takes effect when
        // the view is rebuilt.
        boolean isConnected = SharedPreferencesEditor.getBoolean("isConnectedToNetwork");

        String url;
        // The policies branch ignores the stored news URL and never reaches the session fallback
        // below, because its address is not empty.
        if(isPolicies) {
           url = "https://fieldservice.example/field-service/aflspoliticas.html";
        }else{
            // An empty stored value sends control into the session fallback below.
            url = SharedPreferencesEditor.getString("urlNews");
        }


        // This falls back to the session base URL plus "info/News.html". If the session lookup
        // throws, the exception is printed, url keeps its stored value and the watermark is shown.
        if(url.isEmpty()) {
            try {
                url = Sessions.getInstance().get().getUrl() + "info/News.html";
            } catch (Exception e) {
                e.printStackTrace();
                isConnected = false;
            }
        }


        if(isConnected)  {
            viewPage.setWebChromeClient(new WebChromeClient(){
                public void onProgressChanged(WebView view, int progressPage) {
                    // Runs on every progress callback, so the spinner reappears for each new load
                    // in the same WebView, not just the first.
                    relativeLayoutProgress.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The stored value ranges from 0 to 10000; for example, progressPage 40 stores
                    // 4000.
                    setProgress(progressPage * 100);

                    // Only a full 100 reveals the page and hides the spinner and the watermark, so
                    // a load that stalls below 100 leaves the spinner showing.
                    if (progressPage == 100) {
                        viewPage.setVisibility(WebView.VISIBLE);
                        relativeLayoutProgress.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        markWaterOffLine.setVisibility(View.GONE);
                    }
                }
            });
            viewPage.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to another app.
            viewPage.setWebViewClient(new WebViewClient());

            // setMixedContentMode exists only from API 21, so older devices keep their default
            // mixed-content behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewPage.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            viewPage.loadUrl(url);

        }else{
            // Offline path: no URL is loaded and only the watermark is visible.
            viewPage.setVisibility(View.GONE);
            markWaterOffLine.setVisibility(View.VISIBLE);
        }
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }


    public void setProgress(int progress) {

        this.progress = progress;
    }
}
