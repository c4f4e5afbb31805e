// Stand-in for Braintree (billing, not served here): holds the client token and the listeners a
// payment reports to. Nothing here charges anyone.
package com.braintreepayments.api;

import android.app.Activity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeListener;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {
    final List<BraintreeListener> listeners = new ArrayList<>();

    private BraintreeFragment() {
    }

    public static BraintreeFragment newInstance(Activity activity, String clientToken) throws InvalidArgumentException {
        if (activity == null) {
            throw new InvalidArgumentException("Activity is null");
        }
        if (clientToken == null || clientToken.isEmpty()) {
            throw new InvalidArgumentException("Client token is empty");
        }
        return new BraintreeFragment();
    }

    public void addListener(BraintreeListener listener) {
        listeners.add(listener);
    }
}
