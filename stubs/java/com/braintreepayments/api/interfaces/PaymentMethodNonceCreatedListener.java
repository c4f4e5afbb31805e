// Stand-in for Braintree (billing, not served here): told of a payment nonce; the stand-in never
// creates one, so it is never called.
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener extends BraintreeListener {
    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
