/*
 * Shows a web page from the "url" extra in an ObservableWebview with back, forward, share and
 * close controls. For hotel pages it also shows a sign-in banner to users who are not logged in.
 * onCreate reads the extras, wipes cache and cookies, and loads the URL through MyWebViewClient.
 * On each page finish, that client updates the arrow state and schedules the banner. Sign-in opens
 * LoginAct for a result; on success onActivityResult loads the returned URL after a delay. The
 * shared handler carries both the banner and reload posts and is cleared in onActivityResult and
 * onDestroy.
 */
package com.prilano.systems.views.Tours;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.prilano.systems.R;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.ObservableWebview;

public class ToursWebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult to recognise the LoginAct result.
     */
    public static final int REQUEST_FOR_LOGIN = 13;
    String url;
    /**
     * When true, links whose URL does not contain the starting url open in a new instance of this
     * screen.
     */
    boolean isOpenUrlNewPage = false;
    ObservableWebview webView;
    RelativeLayout back_arrow;
    private ImageView ivShare, ivBackPrevious, ivNext;
    TextView tvTitle, tvTitleDefault;
    ProgressBar progressBar;
    ImageView mIvClose;
    LinearLayout mLlSignIn, mLlSignInLayout, mLlDetails, mLlBottomButtons, mLlSignInBtn;
    /**
     * Handler built during activity creation, so its posted runnables run on the UI thread and may
     * touch views.
     */
    Handler handler = new Handler();
    /**
     * Marks a hotel page: the share button is hidden, DOM storage is enabled and the sign-in
     * banner logic is active.
     */
    boolean isHotel = false;
    /**
     * Set when the user closes the banner; one later downward content scroll re-shows it and
     * clears the flag.
     */
    boolean isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_tours);
        // The analytics event is sent only when the stored preference flag for it is true.
        if(Utils.retrivePreferencesBooleanValues(this,Constants.KEY_GYG_EVENT, false)){
            Utils.trackEvent(ToursWebViewActivity.this,Constants.KEY_GYG_EVENT_NAME);
        }

        progressBar = findViewById(R.id.progressBar);
        back_arrow = findViewById(R.id.backlayout);
        ivShare = findViewById(R.id.ivShare);
        tvTitle = findViewById(R.id.tvTitle);
        ivBackPrevious = findViewById(R.id.ivBackPrevious);
        ivNext = findViewById(R.id.ivNext);
        tvTitleDefault = findViewById(R.id.tvTitleDefault);
        webView = findViewById(R.id.webView);
        mIvClose = findViewById(R.id.ivClose);
        mLlSignInLayout = findViewById(R.id.llSigninLayout);
        mLlDetails = findViewById(R.id.llDetails);
        mLlBottomButtons = findViewById(R.id.llBottomButtons);
        mLlSignIn = findViewById(R.id.llSignIn);
        mLlSignInBtn = findViewById(R.id.llSignIn1);
        setClickListener();

        mLlSignInLayout.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            tvTitle.setText(bundle.getString("title"));
            // The default title view is hidden once a real title was supplied.
            if (!Utils.isStringNull(bundle.getString("title")))
                tvTitleDefault.setVisibility(View.GONE);

            if (!Utils.isStringNull("isHotel")){

                if(bundle.getBoolean("isHotel")){
                    ivShare.setVisibility(View.GONE);
                    webView.getSettings().setDomStorageEnabled(true);
                    isHotel = true;
                }else{
                    ivShare.setVisibility(View.VISIBLE);
                    isHotel = false;
                }

            }

            // Navigation arrows and share are hidden only when the extra is present and false; an
            // absent extra leaves them visible.
            if (getIntent().hasExtra("isShowNavigation") && !bundle.getBoolean("isShowNavigation", true)) {
                ivBackPrevious.setVisibility(View.GONE);
                ivNext.setVisibility(View.GONE);
            }
            if (getIntent().hasExtra("isShowShare") && !bundle.getBoolean("isShowShare", true)) {
                ivShare.setVisibility(View.GONE);
            }
            if (getIntent().hasExtra("isOpenUrlNewPage") && bundle.getBoolean("isOpenUrlNewPage", false)) {
                isOpenUrlNewPage = true;
            }
        }

        webView.getSettings().setAppCacheEnabled(false);

        // History, form data and cache are cleared and about:blank is loaded, so nothing from an
        // earlier page shows before the real URL.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.clearView();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webView.loadUrl("about:blank");
        webView.reload();

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // All cookies are removed, so any earlier web session is dropped before the page loads.
        cookieManager.removeAllCookie();


        // Scale 1 with overview mode and a wide viewport makes the page lay out at full width,
        // zoomed out to fit the screen.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(url);
        // The progress bar stays visible until MyWebViewClient.onPageFinished hides it.
        progressBar.setVisibility(View.VISIBLE);

        webView.setOnScrollChangedCallback(new ObservableWebview.OnScrollChangedCallback() {
            @Override
            public void onScroll(int x, int y, int oldX, int oldY) {
                if (y > oldY) {
                    //Scroll Up
                    if (isHotel) {
                        // The banner reappears here only on hotel pages, only for logged-out users
                        // and only after a close tap. In that case the bottom buttons are shown
                        // without the details block.
                        if (!Utils.isLoggedIn(ToursWebViewActivity.this)) {
                            if(isClicked) {
                                mLlSignInLayout.setVisibility(View.VISIBLE);
                                mLlDetails.setVisibility(View.GONE);
                                mLlBottomButtons.setVisibility(View.VISIBLE);
                                isClicked = false;
                            }
                        }
                    }
                } else if (y < oldY) {
                    System.out.println("Swipe Down");
                }
            }
        });

    }

    private void setClickListener() {
        back_arrow.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivBackPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mLlSignIn.setOnClickListener(this);
        mLlSignInBtn.setOnClickListener(this);
    }

    /**
     * Shares the url field, which holds the starting or post-login URL, not the page reached by
     * later navigation. Any exception, such as no app to receive the share, is swallowed.
     */
    private void shareUrl() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(sendIntent, "Share"));
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout://Back Arrow
                onBackPressed();
                break;
            case R.id.ivShare://Web View Share Button
                shareUrl();
                break;
            case R.id.ivBackPrevious://Previous Url
                // Back and forward act only when the WebView has history in that direction,
                // matching the enabled state set in onPageFinished.
                if (webView.canGoBack())
                    webView.goBack();
                break;
            case R.id.ivNext://Next Url
                if (webView.canGoForward())
                    webView.goForward();
                break;
            case R.id.ivClose: //SignIn CLose Button
                // Arms the scroll callback so the banner can come back once after it is closed.
                isClicked = true;
                mLlSignInLayout.setVisibility(View.GONE);
                break;
            case R.id.llSignIn://SignIn Button
            case R.id.llSignIn1://SignIn Button
                Intent intent = new Intent(ToursWebViewActivity.this, LoginAct.class);
                intent.putExtra("isFromWebView", true);
                // LoginAct is told it was opened from here; its result arrives in onActivityResult
                // with REQUEST_FOR_LOGIN.
                startActivityForResult(intent, REQUEST_FOR_LOGIN);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request is handled; data is read directly, so the
        // login screen is expected to return an intent.
        if (resultCode == RESULT_OK && requestCode == REQUEST_FOR_LOGIN) {
            Boolean isLoginDone = data.getBooleanExtra("loginDone", false);
            if (isLoginDone) {
                mLlSignInLayout.setVisibility(View.GONE);
                // A banner still pending from the page before the login is dropped.
                handler.removeCallbacksAndMessages(null);
                url = "";

                // A plain WebViewClient serves the interim reload, so that page finishing does not
                // schedule the banner the way MyWebViewClient would.
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.clearCache(true);
                webView.clearView();
                webView.reload();

                // The result supplies the new URL, title and hotel flag, handled the same way as
                // the launch extras in onCreate.
                url = data.getStringExtra("url");
                tvTitle.setText(data.getStringExtra("title"));
                if (!Utils.isStringNull(data.getStringExtra("title")))
                    tvTitleDefault.setVisibility(View.GONE);

                if (!Utils.isStringNull("isHotel")){

                    if(data.getBooleanExtra("isHotel",false)){
                        ivShare.setVisibility(View.GONE);
                        webView.getSettings().setDomStorageEnabled(true);
                        isHotel = true;
                    }else{
                        ivShare.setVisibility(View.VISIBLE);
                        isHotel = false;
                    }

                }

                // After 3000 ms the settings and MyWebViewClient are reapplied and the url field,
                // read at run time, is loaded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.setInitialScale(1);

                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setLoadWithOverviewMode(true);
                        webView.getSettings().setUseWideViewPort(true);
                        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                        webView.setScrollbarFadingEnabled(false);
                        webView.getSettings().setAllowFileAccess(false);
                        webView.setWebViewClient(new MyWebViewClient());
                        webView.loadUrl(url);
                    }
                }, 3000);

                progressBar.setVisibility(View.VISIBLE);

            } else {
                // A login that returns without success leaves the banner showing.
                mLlSignInLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Pending banner and reload posts are removed before the WebView is destroyed, so none of
        // them runs against a dead view.
        handler.removeCallbacksAndMessages(null);
        webView.destroy();
        super.onDestroy();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isOpenUrlNewPage) {
                if (!url.contains(ToursWebViewActivity.this.url)) {
                    Intent intent = new Intent(ToursWebViewActivity.this, ToursWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", tvTitle.getText().toString());
                    startActivity(intent);
                    return true;
                }
                view.loadUrl(url);
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            try {
                if (view != null) {
                    // Arrow buttons are enabled and tinted white when history exists in their
                    // direction, otherwise the disabled colour.
                    ivBackPrevious.setEnabled(view.canGoBack());
                    ivNext.setEnabled(view.canGoForward());
                    ImageViewCompat.setImageTintList(ivBackPrevious, ColorStateList.valueOf(ContextCompat.getColor(ToursWebViewActivity.this, view.canGoBack() ? R.color.white : R.color.colorDisable)));
                    ImageViewCompat.setImageTintList(ivNext, ColorStateList.valueOf(ContextCompat.getColor(ToursWebViewActivity.this, view.canGoForward() ? R.color.white : R.color.colorDisable)));
                }

                // For hotel pages viewed while logged out, the banner with details appears 4000 ms
                // after each page finishes; these are the posts that onActivityResult and
                // onDestroy remove.
                if (isHotel) {
                    if (!Utils.isLoggedIn(ToursWebViewActivity.this)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLlSignInLayout.setVisibility(View.VISIBLE);
                                mLlDetails.setVisibility(View.VISIBLE);
                            }
                        }, 4000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }
}
