/*
 * Reuses the About Us page with the contact title and text resources.
 */
package com.prilano.systems.views.Settings;

import com.prilano.systems.R;

public class ContactUsActivity extends AboutUsActivity {

    @Override
    protected int getTitleText() {
        return R.string.contact_us;
    }

    @Override
    protected int getBodyText() {
        return R.string.contact_us_text;
    }
}
