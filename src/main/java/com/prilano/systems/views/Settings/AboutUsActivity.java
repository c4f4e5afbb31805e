/*
 * Shows a text page whose title and HTML body come from two string resources chosen by overridable
 * getters. Subclasses supply other resource ids and reuse the layout and onCreate as they are.
 */
package com.prilano.systems.views.Settings;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.prilano.systems.R;
import com.prilano.systems.views.BaseActivity;

/**
 * A settings text page: its title and text come from string resources.
 */
public class AboutUsActivity extends BaseActivity {

    /**
     * onCreate calls these getters, so an override changes the page without touching onCreate.
     */
    protected int getTitleText() {
        return R.string.about_us;
    }

    protected int getBodyText() {
        return R.string.about_us_text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        ((TextView) findViewById(R.id.tvTitle)).setText(getTitleText());
        ((TextView) findViewById(R.id.tvText)).setText(Html.fromHtml(getString(getBodyText())));
        // Tapping the back area closes the page.
        findViewById(R.id.backlayout).setOnClickListener(v -> finish());
    }
}
