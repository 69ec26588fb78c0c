/*
 * Stand-in for TimePickerDialog (com.jzxiang.pickerview.TimePickerDialog), which the registry does
 * not serve. Written for this project from its callers: only the members the app's code calls.
 */
package com.jzxiang.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Date picker dialog: a title bar (cancel, title, sure) above year, month and day wheels
 * (NumberPickers tagged "year", "month", "day"). The wheels start at the current time and keep
 * within the minimum (default: ten years back) and the maximum (ten years ahead). Sure calls the
 * callback with the picked day (time of day taken from the current time, kept within the range)
 * and closes the dialog; cancel only closes it.
 */
public class TimePickerDialog extends DialogFragment {

    private Builder config;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private Calendar min;
    private Calendar max;

    public TimePickerDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (config == null) {
            // Recreated by the system without its builder: nothing to show.
            dismissAllowingStateLoss();
            return null;
        }
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        Calendar now = Calendar.getInstance();
        min = Calendar.getInstance();
        if (config.minMillseconds > 0) {
            min.setTimeInMillis(config.minMillseconds);
        } else {
            min.set(now.get(Calendar.YEAR) - 10, Calendar.JANUARY, 1, 0, 0, 0);
        }
        max = Calendar.getInstance();
        max.set(now.get(Calendar.YEAR) + 10, Calendar.DECEMBER, 31, 23, 59, 59);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(clamp(config.currentMillseconds > 0 ? config.currentMillseconds : now.getTimeInMillis()));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(config.themeColor);
        TextView cancel = toolbarText(context, config.cancelString);
        TextView title = toolbarText(context, config.titleString);
        title.setGravity(Gravity.CENTER);
        TextView sure = toolbarText(context, config.sureString);
        toolbar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        toolbar.addView(sure, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = addWheel(wheels, "year", config.yearText);
        monthPicker = addWheel(wheels, "month", config.monthText);
        dayPicker = addWheel(wheels, "day", config.dayText);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setRange(yearPicker, min.get(Calendar.YEAR), max.get(Calendar.YEAR));
        yearPicker.setValue(current.get(Calendar.YEAR));
        updateMonths();
        monthPicker.setValue(current.get(Calendar.MONTH) + 1);
        updateDays();
        dayPicker.setValue(current.get(Calendar.DAY_OF_MONTH));

        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == yearPicker) {
                    updateMonths();
                }
                updateDays();
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
                long millseconds = clamp(picked.getTimeInMillis());
                if (config.callBack != null) {
                    config.callBack.onDateSet(TimePickerDialog.this, millseconds);
                }
                dismiss();
            }
        });
        return root;
    }

    private TextView toolbarText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    private NumberPicker addWheel(LinearLayout wheels, String tag, String label) {
        Context context = wheels.getContext();
        NumberPicker picker = new NumberPicker(context);
        picker.setTag(tag);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker takes a text color and size only from Android 10 on, so on older devices
        // the wheel numbers keep the platform's own look and ignore the configured color and size,
        // unlike the library's own wheels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(config.wheelItemTextSelectorColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    config.wheelItemTextSize, context.getResources().getDisplayMetrics()));
        }
        wheels.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(config.wheelItemTextNormalColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.wheelItemTextSize);
        wheels.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private void setRange(NumberPicker picker, int from, int to) {
        picker.setMinValue(0);
        picker.setMaxValue(to);
        picker.setMinValue(from);
        picker.setWrapSelectorWheel(config.cyclic);
    }

    private void updateMonths() {
        int year = yearPicker.getValue();
        int from = year == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) + 1 : 1;
        int to = year == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) + 1 : 12;
        setRange(monthPicker, from, to);
    }

    private void updateDays() {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        Calendar first = Calendar.getInstance();
        first.set(year, month - 1, 1);
        int to = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == max.get(Calendar.YEAR) && month == max.get(Calendar.MONTH) + 1) {
            to = Math.min(to, max.get(Calendar.DAY_OF_MONTH));
        }
        int from = year == min.get(Calendar.YEAR) && month == min.get(Calendar.MONTH) + 1
                ? min.get(Calendar.DAY_OF_MONTH) : 1;
        setRange(dayPicker, from, to);
    }

    private long clamp(long millseconds) {
        return Math.max(min.getTimeInMillis(), Math.min(max.getTimeInMillis(), millseconds));
    }

    /**
     * Collects the dialog's settings; build() makes the dialog.
     */
    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelString = "";
        private String sureString = "";
        private String titleString = "";
        private String yearText = "";
        private String monthText = "";
        private String dayText = "";
        private boolean cyclic = true;
        private long currentMillseconds;
        private long minMillseconds;
        /**
         * Kept by setType but never read here, so the dialog always shows year, month and day
         * wheels; the library's dialog picks which wheels to show by this type.
         */
        private Type type = Type.YEAR_MONTH_DAY;
        private int themeColor = 0xFF1E88E5;
        private int wheelItemTextNormalColor = 0xFF999999;
        private int wheelItemTextSelectorColor = 0xFF333333;
        private int wheelItemTextSize = 12;

        public Builder setCallBack(OnDateSetListener listener) {
            this.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String left) {
            this.cancelString = left;
            return this;
        }

        public Builder setSureStringId(String right) {
            this.sureString = right;
            return this;
        }

        public Builder setTitleStringId(String title) {
            this.titleString = title;
            return this;
        }

        public Builder setYearText(String year) {
            this.yearText = year;
            return this;
        }

        public Builder setMonthText(String month) {
            this.monthText = month;
            return this;
        }

        public Builder setDayText(String day) {
            this.dayText = day;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            this.currentMillseconds = millseconds;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            this.minMillseconds = millseconds;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            this.wheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            this.wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            this.wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }
}
