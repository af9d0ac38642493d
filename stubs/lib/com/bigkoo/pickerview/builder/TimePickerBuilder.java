// Stand-in for Android-PickerView (com.bigkoo.pickerview): collects the time picker's options.
// SelectTimesActivity keeps build()'s result in a TimePickerBuilder variable and calls show() on
// it, so TimePickerView extends this class and show() is available here too.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    protected final Context context;
    protected final OnTimeSelectListener listener;
    /** Shown columns: year, month, day, hours, minutes, seconds (only the date ones are offered). */
    protected boolean[] type = {true, true, true, false, false, false};
    protected String[] labels;
    protected Calendar startDate;
    protected Calendar endDate;
    protected Calendar date;
    protected boolean dialog;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    protected TimePickerBuilder(TimePickerBuilder options) {
        this(options.context, options.listener);
        type = options.type;
        labels = options.labels;
        startDate = options.startDate;
        endDate = options.endDate;
        date = options.date;
        dialog = options.dialog;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder isDialog(boolean dialog) {
        this.dialog = dialog;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }

    public void show() {
        build().show();
    }
}
