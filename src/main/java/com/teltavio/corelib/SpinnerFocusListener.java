/*
 * When the watched view loses focus, moves focus to the stored spinner and clicks it, which opens
 * its dropdown; gaining focus does nothing.
 */
package com.teltavio.corelib;

import android.view.View;
import android.widget.Spinner;

public final class SpinnerFocusListener implements View.OnFocusChangeListener
{
    public final Spinner spinner;

    public SpinnerFocusListener(Spinner spinner)
    {
        this.spinner = spinner;
    }

    @Override
    public final void onFocusChange(View view, boolean focused)
    {
        if (!focused)
        {
            spinner.requestFocus();
            spinner.performClick();
        }
    }
}
