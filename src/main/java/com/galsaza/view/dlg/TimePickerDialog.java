/*
 * Wraps a plain Dialog rather than extending one, and creates its wheels only in configure(). So
 * configure must run before setTime, before show, and before any wheel can report; the other
 * setters return this for chaining. Each wheel reports its own value as it turns, so a caller
 * builds the full time from three separate callbacks.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.NumberPicker;

import com.galsaza.qasplayer.R;
import com.skin.SkinStrings;

/**
 * Picks a time of day in hours (1 to 12), minutes and AM or PM; each wheel's change is told to the
 * listener at once, as text.
 */
public class TimePickerDialog {

    /** Told each wheel's new value. */
    public interface TimePickerListener {
        void onHourSet(Dialog dialog, String value);

        void onMinuteSet(Dialog dialog, String value);

        void onApmSet(Dialog dialog, String value);
    }

    private final Dialog dialog;
    /**
     * Null until configure runs.
     */
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker apmPicker;
    /**
     * Display texts for index 0 and index 1; the third wheel's value is an index into this array.
     */
    private String[] apmValues;
    private TimePickerListener listener;

    public TimePickerDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Lays out the three wheels; returns this dialog. */
    public TimePickerDialog configure() {
        dialog.setContentView(R.layout.dlg_time_picker);
        hourPicker = (NumberPicker) dialog.findViewById(R.id.pickerscrlllview);
        minutePicker = (NumberPicker) dialog.findViewById(R.id.pickerscrlllview1);
        apmPicker = (NumberPicker) dialog.findViewById(R.id.pickerscrlllview2);
        // A 12-hour clock with no hour 0; AM and PM are on the third wheel.
        hourPicker.setMinValue(1);
        hourPicker.setMaxValue(12);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // Read from the skin strings each time configure runs.
        apmValues = new String[]{SkinStrings.getString("alarm_AM"), SkinStrings.getString("alarm_PM")};
        apmPicker.setMinValue(0);
        apmPicker.setMaxValue(1);
        apmPicker.setDisplayedValues(apmValues);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // Sent unpadded: hour 3 gives "3", and minute 5 likewise gives "5", not "05".
                    listener.onHourSet(dialog, String.valueOf(newVal));
                }
            }
        });
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onMinuteSet(dialog, String.valueOf(newVal));
                }
            }
        });
        apmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // The displayed text is sent rather than the index, so the listener gets the
                    // skin's AM or PM string.
                    listener.onApmSet(dialog, apmValues[newVal]);
                }
            }
        });
        return this;
    }

    public TimePickerDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        // One flag covers both back and outside touches.
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public TimePickerDialog setListener(TimePickerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Turns the wheels to this time, without telling the listener. */
    public void setTime(String hour, String minute, String apm) {
        try {
            // Integer.parseInt accepts "07" as 7 but throws for " 7" or "7:00".
            hourPicker.setValue(Integer.parseInt(hour));
            minutePicker.setValue(Integer.parseInt(minute));
        } catch (NumberFormatException e) {
            // A value that is not a number leaves its wheel where it is.
        }
        // Only an exact match with the PM text selects PM; null or any other text gives AM.
        apmPicker.setValue(apmValues[1].equals(apm) ? 1 : 0);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
