// Stand-in for Braintree Drop-in (billing, not served here): the drop-in's answer. It carries no
// nonce (unpaid); the class is not final so that only test code may subclass it to pay.
package com.braintreepayments.api.dropin;

import android.os.Parcel;
import android.os.Parcelable;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class DropInResult implements Parcelable {
    public static final String EXTRA_DROP_IN_RESULT = "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT";

    public static final Creator<DropInResult> CREATOR = new Creator<DropInResult>() {
        @Override
        public DropInResult createFromParcel(Parcel in) {
            return new DropInResult();
        }

        @Override
        public DropInResult[] newArray(int size) {
            return new DropInResult[size];
        }
    };

    public DropInResult() {
    }

    public PaymentMethodNonce getPaymentMethodNonce() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
