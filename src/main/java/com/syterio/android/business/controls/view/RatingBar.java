/*
 * The constructor builds five star TextViews as children, in order. Each has a click listener that
 * captures its 1-based score, and setStar(0) starts them all off. No rating value is stored; the
 * state lives only in the star colours. Calls to setStar from code do not notify the listener;
 * only taps do.
 */
package com.syterio.android.business.controls.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five tappable stars. Tapping star n sets the rating to n and tells the listener.
 */
public class RatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(RatingBar ratingBar, float ratingScore);
    }

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = Color.parseColor("#FFA726");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int score = i + 1;
            TextView starView = new TextView(context);
            starView.setText("★");
            starView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            // The padding is in raw pixels, not dp, so the spacing varies with screen density.
            starView.setPadding(4, 0, 4, 0);
            starView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(score);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onRatingChange(RatingBar.this, score);
                    }
                }
            });
            addView(starView);
        }
        setStar(0);
    }

    public void setStar(float star) {
        for (int i = 0; i < STAR_COUNT; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < Math.round(star) ? COLOR_ON : COLOR_OFF);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }
}
