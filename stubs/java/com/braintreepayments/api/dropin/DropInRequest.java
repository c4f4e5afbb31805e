// Stand-in for Braintree Drop-in (billing, not served here): what the drop-in screen is started with.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {
    static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.CLIENT_TOKEN";
    static final String EXTRA_PAYPAL_DISABLED = "com.braintreepayments.api.dropin.PAYPAL_DISABLED";

    private String clientToken;
    private boolean payPalDisabled;

    public DropInRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public DropInRequest disablePayPal() {
        payPalDisabled = true;
        return this;
    }

    /**
     * Opens the stub DropInActivity, which cancels at once; Braintree's screen lets the user pay.
     */
    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class)
                .putExtra(EXTRA_CLIENT_TOKEN, clientToken)
                .putExtra(EXTRA_PAYPAL_DISABLED, payPalDisabled);
    }
}
