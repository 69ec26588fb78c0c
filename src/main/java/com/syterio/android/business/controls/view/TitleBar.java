/*
 * Builds a fixed title bar in code: the constructor creates the three parts once, and every child
 * starts hidden until an init method gives it content. initLeft, initCenterTitle and initRight
 * pass their arguments to the two show helpers, which make a view visible only for non-empty text
 * or a positive icon id. Each of them then puts the click listener on the whole part. The fields
 * are public so callers can reach the parts directly.
 */
package com.syterio.android.business.controls.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterio.android.business.R;

/**
 * Title bar: a left part (icon and text, usually back), a centred title and a right part (icon
 * and text, or a custom view). A part shows only what it was given.
 */
public class TitleBar extends RelativeLayout {

    public LinearLayout leftLayout;
    public ImageView leftIcon;
    public TextView leftText;
    public TextView centerTitle;
    public LinearLayout rightLayout;
    public ImageView rightIcon;
    public TextView rightText;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background set in XML or a style is kept; white is used only when none came in.
        setMinimumHeight(dp(48));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        // The left part gets a resource id so other views can be laid out against it, while the
        // right part has none. Icon comes before text on the left, and text before icon on the
        // right.
        leftLayout = side(R.id.common_activity_titlebar_left_layout);
        leftIcon = icon();
        leftText = text(15);
        leftLayout.addView(leftIcon);
        leftLayout.addView(leftText);
        // MATCH_PARENT height makes the full height of the bar the part's tap area.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftLayout, leftParams);

        centerTitle = text(17);
        centerTitle.setSingleLine();
        centerTitle.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerTitle, centerParams);

        rightLayout = side(View.NO_ID);
        rightText = text(15);
        rightIcon = icon();
        rightLayout.addView(rightText);
        rightLayout.addView(rightIcon);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rightParams);
    }

    /**
     * Multiplies by the display density and truncates: at density 2.75, dp(12) is 33 and dp(48) is
     * 132.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private LinearLayout side(int id) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setId(id);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(dp(12), 0, dp(12), 0);
        return layout;
    }

    private ImageView icon() {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(dp(24), dp(24)));
        // Stays hidden until show(ImageView, int) gets a positive id.
        imageView.setVisibility(GONE);
        return imageView;
    }

    private TextView text(int sp) {
        TextView textView = new TextView(getContext());
        // Sized in sp so it follows the user's font scale: 15 for the sides, 17 for the title.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setVisibility(GONE);
        return textView;
    }

    private static void show(TextView view, String txt) {
        view.setText(txt);
        // Null or empty text hides the view, but the text is still set.
        view.setVisibility(TextUtils.isEmpty(txt) ? GONE : VISIBLE);
    }

    private static void show(ImageView view, int icon) {
        // Only a positive id counts as an icon. Zero or a negative value hides the view and leaves
        // its previous image in place.
        if (icon > 0) {
            view.setImageResource(icon);
        }
        view.setVisibility(icon > 0 ? VISIBLE : GONE);
    }

    public void initLeft(String txt, int icon, OnClickListener listener) {
        show(leftText, txt);
        show(leftIcon, icon);
        // The listener goes on the whole part, not on the icon or the text alone.
        leftLayout.setOnClickListener(listener);
    }

    public void initCenterTitle(String txt) {
        initCenterTitle(txt, null);
    }

    public void initCenterTitle(String txt, OnClickListener listener) {
        show(centerTitle, txt);
        centerTitle.setOnClickListener(listener);
    }

    public void initRight(String txt, int icon, OnClickListener listener) {
        show(rightText, txt);
        show(rightIcon, icon);
        rightLayout.setOnClickListener(listener);
    }

    /**
     * Replaces the right part's icon and text with the given view.
     */
    public void initRightCustom(View view) {
        // After this, rightText and rightIcon are detached, so a later initRight changes views
        // that are not shown. Only the listener it sets on rightLayout still applies.
        rightLayout.removeAllViews();
        rightLayout.addView(view);
    }
}
