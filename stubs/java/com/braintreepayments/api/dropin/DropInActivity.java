// Stand-in for Braintree Drop-in (billing, not served here): the payment screen. Card payments are
// not available, so it closes at once with RESULT_CANCELED: the user is never charged.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.os.Bundle;

public class DropInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
