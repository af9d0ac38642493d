// Stand-in for Android-PickerView (com.bigkoo.pickerview): shows Android's DatePickerDialog limited
// to the range set on the builder and reports the chosen day to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView extends TimePickerBuilder {

    public TimePickerView(TimePickerBuilder options) {
        super(options);
    }

    /**
     * Unlike Android-PickerView, which draws its own wheel columns, this stub opens Android's
     * DatePickerDialog and ignores the builder's type, labels and dialog setting.
     */
    @Override
    public void show() {
        Calendar start = date != null ? date : Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                if (listener != null) listener.onTimeSelect(picked.getTime(), view);
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (startDate != null) picker.getDatePicker().setMinDate(startDate.getTimeInMillis());
        if (endDate != null) picker.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        picker.show();
    }
}
