/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView), which the registry
 * does not serve. Written for this project from its callers: only the members the app's code
 * calls (the app builds pickers but shows none).
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * Time picker: a title bar (cancel, title, submit) above one NumberPicker per field chosen by the
 * builder's type (year, month, day, hour, minute, second), limited to the builder's range (default
 * 1900 to 2100) and starting at the current time. Submit passes the picked time to the listener.
 */
public class TimePickerView {

    /**
     * Builds the picker from platform NumberPicker widgets instead of the library's own wheel
     * views, and gives no way to show or dismiss it, which the library's picker has.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final LinearLayout contentView;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(TimePickerBuilder builder) {
        this.options = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        start = builder.startDate != null ? (Calendar) builder.startDate.clone() : yearStart(1900);
        end = builder.endDate != null ? (Calendar) builder.endDate.clone() : yearEnd(2100);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(builder.bgColor);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(builder.titleBgColor);
        TextView cancel = barText(context, builder.cancelText, builder.cancelColor, builder.subCalSize);
        TextView title = barText(context, builder.titleText, builder.titleColor, builder.titleSize);
        final TextView submit = barText(context, builder.submitText, builder.submitColor, builder.subCalSize);
        titleBar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        titleBar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= builder.type.length || !builder.type[i]) {
                continue;
            }
            final String label = builder.labels[i];
            NumberPicker picker = new NumberPicker(context);
            // NumberPicker has setTextSize only from Android 10, so on older devices the builder's
            // content size is dropped here; the library's wheels use it on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        builder.contentTextSize, context.getResources().getDisplayMetrics()));
            }
            if (!builder.centerLabel) {
                picker.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return value + label;
                    }
                });
            }
            pickers[i] = picker;
            wheels.addView(picker);
            if (builder.centerLabel) {
                TextView labelView = new TextView(context);
                labelView.setText(label);
                wheels.addView(labelView);
            }
        }
        contentView.addView(wheels);
        final Calendar initial = now.before(start) ? start : now.after(end) ? end : now;
        setFields(initial);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                NumberPicker days = pickers[2];
                if (days == null) {
                    return;
                }
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(pickers[0] != null ? pickers[0].getValue() : initial.get(Calendar.YEAR),
                        pickers[1] != null ? pickers[1].getValue() - 1 : initial.get(Calendar.MONTH), 1);
                days.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        if (pickers[0] != null) {
            pickers[0].setOnValueChangedListener(fitDays);
        }
        if (pickers[1] != null) {
            pickers[1].setOnValueChangedListener(fitDays);
        }

        // Cancel puts the wheels back where they started.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The library instead dismisses the picker on cancel.
                setFields(initial);
            }
        });
        // Submit only reports the time here; the library also dismisses the picker after calling
        // the listener.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options.listener != null) {
                    options.listener.onTimeSelect(pickedDate(), submit);
                }
            }
        });
    }

    private static Calendar yearStart(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        return calendar;
    }

    private static Calendar yearEnd(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
        return calendar;
    }

    private static TextView barText(Context context, String text, int color, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    private void setFields(Calendar time) {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker picker = pickers[i];
            if (picker == null) {
                continue;
            }
            int field = FIELDS[i];
            int offset = field == Calendar.MONTH ? 1 : 0;
            // Only the year wheel follows the range; month, day and time wheels always span their
            // full calendar range, whereas the library narrows them in the first and last year, so
            // an out-of-range pick here is only clamped when read in pickedDate.
            int from = field == Calendar.YEAR ? start.get(Calendar.YEAR) : time.getActualMinimum(field) + offset;
            int to = field == Calendar.YEAR ? end.get(Calendar.YEAR) : time.getActualMaximum(field) + offset;
            picker.setMinValue(0);
            picker.setMaxValue(to);
            picker.setMinValue(from);
            picker.setWrapSelectorWheel(options.cyclic);
            picker.setValue(time.get(field) + offset);
        }
    }

    /**
     * The wheels' time, kept within the range; fields without a wheel are zero (the date's
     * first day/month for missing date fields).
     */
    private Date pickedDate() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] != null) {
                int offset = FIELDS[i] == Calendar.MONTH ? 1 : 0;
                picked.set(FIELDS[i], pickers[i].getValue() - offset);
            }
        }
        if (picked.before(start)) {
            return start.getTime();
        }
        if (picked.after(end)) {
            return end.getTime();
        }
        return picked.getTime();
    }
}
