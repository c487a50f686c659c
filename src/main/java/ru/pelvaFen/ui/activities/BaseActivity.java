/*
 * Shared base of the screens. setupToolbar makes the given Toolbar the support action bar, which
 * must happen before getSupportActionBar is used.
 */
package ru.pelvaFen.ui.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the app's screens: the theme has no action bar, so each screen sets its own Toolbar.
 */
public class BaseActivity extends AppCompatActivity {

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
