/*
 * Stand-in for com.takisoft.datetimepicker.widget.TimePicker (takisoft datetimepicker library,
 * not served by any registry here). It is android's own TimePicker under the library's name, so
 * the preferencex-datetimepicker dialog fragment and the app's TimePickerDialogFragment receive
 * the picker view through the library's type.
 */
package com.takisoft.datetimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TimePicker extends android.widget.TimePicker {

    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
