// Stand-in for Braintree (billing, not served here): thrown for a missing client token.
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
