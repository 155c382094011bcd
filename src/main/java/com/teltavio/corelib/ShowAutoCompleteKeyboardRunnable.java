/*
 * Asks the activity's input method manager to show the soft keyboard for the stored auto-complete
 * field, logging at error level first. Wrapping the call in a Runnable lets a caller post or delay
 * it.
 */
package com.teltavio.corelib;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

public final class ShowAutoCompleteKeyboardRunnable implements Runnable
{
    public final MyLocationActivity activity;
    public final AutoCompleteTextView autoCompleteView;

    public ShowAutoCompleteKeyboardRunnable(MyLocationActivity activity,
                                     AutoCompleteTextView autoCompleteView)
    {
        this.activity = activity;
        this.autoCompleteView = autoCompleteView;
    }

    @Override
    public final void run()
    {
        Log.e ("MyLocationActivity", "================  AutoCompleteTextView  keyboard.showSoftInput() ");
        InputMethodManager keyboard =
                (InputMethodManager) activity.getSystemService (Context.INPUT_METHOD_SERVICE);
        // Flag value 0 requests no extra show options.
        keyboard.showSoftInput(autoCompleteView, 0);
    }
}
