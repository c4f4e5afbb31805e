// Stand-in for Braintree (billing, not served here): told of payment errors.
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener extends BraintreeListener {
    void onError(Exception error);
}
