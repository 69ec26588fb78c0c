/*
 * Styles itself entirely in code: grey 14 sp text and 48 dp of top and bottom padding, converted
 * to pixels for the device. It starts with a fixed Chinese default text, which setEmptyTxt
 * replaces.
 */
package com.syterio.android.business.controls.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * What an empty list shows: a centred line of text.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The cast truncates: 48 dp at density 2.75 is 132 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        setText("暂无数据");
    }

    public void setEmptyTxt(String txt) {
        setText(txt);
    }
}
