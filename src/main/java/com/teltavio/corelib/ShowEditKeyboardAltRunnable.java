/*
 * Shows the soft keyboard for the stored edit field when run, using the activity's input method
 * manager; being a Runnable, it can be posted or delayed by a caller.
 */
package com.teltavio.corelib;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public final class ShowEditKeyboardAltRunnable implements Runnable
{
    public final MyLocationActivity activity;
    public final AppCompatEditText editText;

    public ShowEditKeyboardAltRunnable(MyLocationActivity activity,
                                AppCompatEditText editText)
    {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void run()
    {
        InputMethodManager keyboard =
                (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag value 0 requests no extra show options.
        keyboard.showSoftInput(editText, 0);
    }
}
