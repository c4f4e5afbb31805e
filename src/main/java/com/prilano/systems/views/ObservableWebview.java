/*
 * Passes each scroll change of the WebView to the single registered callback, after the normal
 * WebView handling has run. Setting a new callback replaces the old one, and setting null stops
 * the reports.
 */
package com.prilano.systems.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling to one callback.
 */
public class ObservableWebview extends WebView {
    private OnScrollChangedCallback onScrollChangedCallback;

    public ObservableWebview(Context context) {
        super(context);
    }

    public ObservableWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no callback set, the view scrolls like a plain WebView.
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int x, int y, int oldX, int oldY);
    }
}
