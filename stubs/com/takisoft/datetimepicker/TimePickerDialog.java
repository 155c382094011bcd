/*
 * Stand-in for com.takisoft.datetimepicker.TimePickerDialog (takisoft datetimepicker library, not
 * served by any registry here). It hands on to android's TimePicker (through the widget stand-in)
 * inside an AppCompat alert dialog and works like android.app.TimePickerDialog: the positive
 * button reports the picked time to the OnTimeSetListener through onClick, and show() routes the
 * positive button to the dialog itself, so onTimeSet is called even when a caller has put its
 * own listener on that button with setButton. The members are the ones preferencex-datetimepicker
 * 1.1.0 and the app call.
 */
package com.takisoft.datetimepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.takisoft.datetimepicker.widget.TimePicker;

public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * The callback used to indicate the user is done picking the time.
     */
    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    private final TimePicker mTimePicker;
    private final OnTimeSetListener mTimeSetListener;

    public TimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                            boolean is24HourView) {
        this(context, 0, listener, hourOfDay, minute, is24HourView);
    }

    public TimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                            int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId);
        mTimeSetListener = listener;
        mTimePicker = new TimePicker(getContext());
        mTimePicker.setIs24HourView(is24HourView);
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
        setView(mTimePicker);
        setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), this);
    }

    @Override
    public void show() {
        super.show();
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog.this.onClick(TimePickerDialog.this, BUTTON_POSITIVE);
                mTimePicker.clearFocus();
                dismiss();
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                if (mTimeSetListener != null) {
                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute());
                }
                break;
            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }
}
