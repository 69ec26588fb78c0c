/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout), which the registry does not serve for the
 * support library. Written for this project from its callers: the tab view that CommonTabLayout
 * and SlidingTabLayout share (package-private).
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.utils.UnreadMsgUtils;
import com.flyco.tablayout.widget.MsgView;

/**
 * One tab: an optional icon above the title, and a badge at the title's top right.
 */
class TabCell extends FrameLayout {

    static final int TEXT_SELECTED = 0xFF333333;
    static final int TEXT_UNSELECTED = 0xFF999999;

    private final LinearLayout body;
    final ImageView icon;
    final TextView title;
    final MsgView msg;
    private float msgLeftDp = 0;
    private float msgBottomDp = 0;

    TabCell(Context context, String text) {
        super(context);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        body.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        title.setText(text);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        body.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(body, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        msg = new MsgView(context);
        msg.setVisibility(View.GONE);
        addView(msg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int padding = dp(8);
        setPadding(padding, dp(4), padding, dp(4));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    void setSelectedState(boolean selected) {
        title.setTextColor(selected ? TEXT_SELECTED : TEXT_UNSELECTED);
        title.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        setSelected(selected);
    }

    void showMsg(int num) {
        UnreadMsgUtils.show(msg, num);
    }

    void hideMsg() {
        msg.setVisibility(View.GONE);
    }

    void setMsgMargin(float leftDp, float bottomDp) {
        msgLeftDp = leftDp;
        msgBottomDp = bottomDp;
        requestLayout();
    }

    /**
     * The badge starts leftDp right of the title's right edge, its bottom bottomDp below the
     * title's top.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (msg.getVisibility() == View.GONE) {
            return;
        }
        int x = body.getLeft() + title.getRight() + dp(msgLeftDp);
        int y = body.getTop() + title.getTop() + dp(msgBottomDp) - msg.getMeasuredHeight();
        y = Math.max(0, y);
        msg.layout(x, y, x + msg.getMeasuredWidth(), y + msg.getMeasuredHeight());
    }
}
