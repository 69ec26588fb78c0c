/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout), which the registry does not serve for the
 * support library. Written for this project from its callers: only the members the app's code
 * calls.
 */
package com.flyco.tablayout.utils;

import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.widget.MsgView;

/**
 * Shows a count in a MsgView.
 */
public class UnreadMsgUtils {

    /**
     * Shows the badge: a plain dot for 0 or less, the number up to 99, "99+" above.
     */
    public static void show(MsgView msgView, int num) {
        if (msgView == null) {
            return;
        }
        float density = msgView.getResources().getDisplayMetrics().density;
        msgView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = msgView.getLayoutParams();
        if (num <= 0) {
            msgView.setText("");
            msgView.setMinWidth(0);
            msgView.setMinHeight(0);
            if (params != null) {
                params.width = (int) (8 * density);
                params.height = (int) (8 * density);
                msgView.setLayoutParams(params);
            }
            return;
        }
        msgView.setText(num > 99 ? "99+" : String.valueOf(num));
        int size = (int) (18 * density);
        msgView.setMinWidth(size);
        msgView.setMinHeight(size);
        if (params != null) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = size;
            msgView.setLayoutParams(params);
        }
    }
}
