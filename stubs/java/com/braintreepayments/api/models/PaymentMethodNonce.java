// Stand-in for Braintree (billing, not served here): a one-time payment token. Main code never
// creates one (billing answers unpaid); only test code may subclass it.
package com.braintreepayments.api.models;

public abstract class PaymentMethodNonce {
    public abstract String getNonce();
}
