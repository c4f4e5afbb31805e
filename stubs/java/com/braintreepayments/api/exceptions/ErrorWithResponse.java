// Stand-in for Braintree (billing, not served here): a gateway answer rejecting some fields. The
// stand-in gateway is never asked, so main code makes none; tests may.
package com.braintreepayments.api.exceptions;

import java.util.ArrayList;
import java.util.List;

public class ErrorWithResponse extends Exception {
    private final List<BraintreeError> fieldErrors;

    public ErrorWithResponse(String message, List<BraintreeError> fieldErrors) {
        super(message);
        this.fieldErrors = fieldErrors == null ? new ArrayList<BraintreeError>() : fieldErrors;
    }

    /** The error for the named field, searched at any depth, or null. */
    public BraintreeError errorFor(String field) {
        return BraintreeError.find(fieldErrors, field);
    }
}
