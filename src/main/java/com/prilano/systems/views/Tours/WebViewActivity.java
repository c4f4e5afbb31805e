/*
 * Shows the page named by the launching intent's "url" extra in an in-app WebView. A toolbar lets
 * the user close the screen, share the URL, and step back or forward through the WebView's
 * history. onCreate binds the views, reads the extra, configures the WebView, starts the load and
 * shows the progress bar. From then on the inner client keeps followed links in the same WebView.
 * When each page finishes, it hides the progress bar, updates the arrow states and injects a style
 * block. Sharing reads the url field, which is set only in onCreate, so it shares the starting URL
 * rather than the page currently shown.
 */
package com.prilano.systems.views.Tours;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.prilano.systems.R;
import com.prilano.systems.views.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class WebViewActivity extends BaseActivity {
    WebView webView;
    /**
     * Starting URL, taken from the intent extras; it stays null when the intent carries no extras.
     * It is used for the first load, for sharing and as the analytics item id.
     */
    String url;
    ProgressBar progressBar;
    private ImageView ivBackPrevious;
    RelativeLayout back_arrow;
    private ImageView ivNext;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_book_now);
        progressBar = findViewById(R.id.progressBar);
        ivBackPrevious=findViewById(R.id.ivBackPrevious);
        ivNext=findViewById(R.id.ivNext);
        back_arrow = findViewById(R.id.backlayout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ImageView ivShare =findViewById(R.id.ivShare);
        back_arrow = findViewById(R.id.backlayout);
        webView = findViewById(R.id.webView);

        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              shareUrl();
            }
        });
        // getExtras can return null, so url is only read when extras exist.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            url = extras.getString("url");
        }
        ivBackPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard matters for taps made before the first page finishes, when
                // onPageFinished has not yet disabled the arrows.
                if(webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        // An initial scale of 1, together with overview mode and a wide viewport, starts the page
        // zoomed out to fit its full width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // The client is set before loadUrl, so the first page's onPageFinished is the one that
        // hides the progress bar.
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(url);
        // Only onPageFinished hides the bar again, so it stays up until a page completes.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps every link inside this WebView, so the back and forward arrows can walk its history.
     * The link is loaded here, so true tells the WebView not to load it a second time.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // hides the page's menu and header elements
            final String etips_css = "var etips_style = document.createElement('style');var url = window.location.href;if(url.indexOf('selectPaxAndDate.php') !== -1){var css = '#hamburgerCount {display: none}.menu {display: none}.search-header {display: none}.pax-back-button {display: none}';}else{var css = '#hamburgerCount {display: none}.menu {display: none}.search-header {display: none}';}etips_style.innerHTML = css;document.body.appendChild(etips_style);";

            if(view!=null) {
                try {
                    // The enabled state and the tint are both derived from the view's history
                    // after every page: white when a step is possible, colorDisable otherwise. For
                    // example, on the first page both arrows are disabled and grey.
                    ivBackPrevious.setEnabled(view.canGoBack());
                    ivNext.setEnabled(view.canGoForward());
                    ImageViewCompat.setImageTintList(ivBackPrevious, ColorStateList.valueOf(ContextCompat.getColor(WebViewActivity.this,view.canGoBack()?R.color.white: R.color.colorDisable)));
                    ImageViewCompat.setImageTintList(ivNext, ColorStateList.valueOf(ContextCompat.getColor(WebViewActivity.this,!view.canGoForward()?R.color.colorDisable: R.color.white)));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            // The script runs through a javascript: URL after every finished page, so each page in
            // the history gets the style. On URLs containing selectPaxAndDate.php, the injected
            // CSS also hides the pax back button.
            view.loadUrl("javascript:" + etips_css);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }
    }
    /**
     * Logging happens before the chooser opens. Any exception from either step is caught and
     * dropped, so a failed share shows nothing to the user.
     */
    private void shareUrl() {
        try {
            trackShareEvent();
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,url);
            startActivity(Intent.createChooser(sharingIntent, "Share"));
        }catch (Exception ex){

        }
    }
    /**
     * Logs the standard SHARE event, with the starting URL as the item id and the method name
     * taken from string resources.
     */
    private void trackShareEvent(){
        Bundle params = new Bundle();
        params.putString("content_type", "share");
        params.putString("item_id", url);
        params.putString("method", getString(R.string.share_anaylytics_event_name));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

}
