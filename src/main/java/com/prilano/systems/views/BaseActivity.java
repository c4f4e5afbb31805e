package com.prilano.systems.views;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's inner screens.
 */
public class BaseActivity extends AppCompatActivity {
}
