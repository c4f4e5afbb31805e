/*
 * Reuses the About Us page with the booking FAQ title and text resources.
 */
package com.prilano.systems.views.Settings;

import com.prilano.systems.R;

public class BookingFAQActivity extends AboutUsActivity {

    @Override
    protected int getTitleText() {
        return R.string.booking_faq;
    }

    @Override
    protected int getBodyText() {
        return R.string.booking_faq_text;
    }
}
