/*
 * Displays one web page under a title bar: the title comes from the "title" extra and the address
 * from the "url" extra. JavaScript is turned on, and the progress bar stays until a page finishes
 * loading.
 */
package com.prilano.systems.views.bookingProcess;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilano.systems.R;
import com.prilano.systems.views.BaseActivity;

/**
 * Shows a booking's voucher or the support page: the "url" extra under the "title" extra.
 */
public class BookingProcessWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_web_view);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        // The back area only finishes this screen, returning to whichever screen started it.
        findViewById(R.id.backlayout).setOnClickListener(v -> finish());
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Called at the end of each page load, so later navigations inside the view hide
                // the bar again, which does no harm.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
