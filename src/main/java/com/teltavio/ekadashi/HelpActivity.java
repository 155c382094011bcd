/*
 * Applies the stored language and theme, then inflates the help layout; the locale and theme are
 * set before setContentView so the inflated views use them.
 */
package com.teltavio.ekadashi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltavio.corelib.Current;

import unnamed.EkadashiUtils;

/**
 * Plain help screen, opened on the first launch of each version. Back closes it.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EkadashiUtils.createLocaleContext(this, Current.language);
        setTheme(Current.AppTheme);
        setContentView(R.layout.activity_help);
    }
}
