/*
 * Requests the soft keyboard for one edit field from the activity's input method manager each time
 * it runs, so a caller can post it to a handler.
 */
package com.teltavio.corelib;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public final class ShowEditKeyboardRunnable implements Runnable
{
    public final MyLocationActivity activity;
    public final AppCompatEditText editText;

    public ShowEditKeyboardRunnable(MyLocationActivity activity,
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
        // Passing 0 sets no extra show flags.
        keyboard.showSoftInput(editText, 0);
    }
}
