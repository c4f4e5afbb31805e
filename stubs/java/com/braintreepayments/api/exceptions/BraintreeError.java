// Stand-in for Braintree (billing, not served here): an error on one field, with errors on its sub-fields.
package com.braintreepayments.api.exceptions;

import java.util.ArrayList;
import java.util.List;

public class BraintreeError {
    private final String field;
    private final String message;
    private final List<BraintreeError> fieldErrors;

    /** Main code makes none; tests may. */
    public BraintreeError(String field, String message, List<BraintreeError> fieldErrors) {
        this.field = field;
        this.message = message;
        this.fieldErrors = fieldErrors == null ? new ArrayList<BraintreeError>() : fieldErrors;
    }

    /** The error for the named sub-field, searched at any depth, or null. */
    public BraintreeError errorFor(String field) {
        return find(fieldErrors, field);
    }

    public String getMessage() {
        return message;
    }

    static BraintreeError find(List<BraintreeError> errors, String field) {
        for (BraintreeError error : errors) {
            if (field.equals(error.field)) {
                return error;
            }
        }
        for (BraintreeError error : errors) {
            BraintreeError found = error.errorFor(field);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
