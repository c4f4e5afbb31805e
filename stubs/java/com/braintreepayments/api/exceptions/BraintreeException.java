// Stand-in for Braintree (billing, not served here): a payment that could not be made.
package com.braintreepayments.api.exceptions;

public class BraintreeException extends Exception {
    public BraintreeException(String message) {
        super(message);
    }
}
