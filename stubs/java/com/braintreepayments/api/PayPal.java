// Stand-in for Braintree PayPal (billing, not served here): PayPal is not available, so every
// error listener of the fragment hears so (posted to the main looper, reaching listeners added
// right after the call). No nonce is ever made: unpaid.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.BraintreeException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeListener;

import java.util.ArrayList;

public class PayPal {
    private PayPal() {
    }

    public static void authorizeAccount(final BraintreeFragment fragment) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BraintreeException error = new BraintreeException("PayPal is not available in this stand-in (unpaid)");
                for (BraintreeListener listener : new ArrayList<>(fragment.listeners)) {
                    if (listener instanceof BraintreeErrorListener) {
                        ((BraintreeErrorListener) listener).onError(error);
                    }
                }
            }
        });
    }
}
