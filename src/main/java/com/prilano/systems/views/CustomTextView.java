/*
 * Behaves as a plain AppCompatTextView; its two constructors cover creation in code and inflation
 * from a layout with attributes.
 */
package com.prilano.systems.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the tour details screen.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
