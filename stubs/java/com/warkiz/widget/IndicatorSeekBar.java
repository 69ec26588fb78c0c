/*
 * Stand-in for IndicatorSeekBar (com.warkiz.widget.IndicatorSeekBar), which the registry does not
 * serve. Written for this project from its callers: only the members the app's code calls.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar from 0 to 100 with a thumb and, above it, the progress text made from a format in
 * which "${PROGRESS}" stands for the progress. The same text is the view's content description.
 */
public class IndicatorSeekBar extends View {

    private static final String PROGRESS_TAG = "${PROGRESS}";
    /**
     * The maximum is fixed here, whereas the library's seek bar lets the caller set both min and
     * max.
     */
    private static final float MAX = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String indicatorTextFormat = PROGRESS_TAG;
    private float progress;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFDDDDDD);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF1E88E5);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(0xFF1E88E5);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format == null ? PROGRESS_TAG : format;
        setContentDescription(indicatorText());
        invalidate();
    }

    /**
     * Clamped to 0..100.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(MAX, progress));
        setContentDescription(indicatorText());
        invalidate();
    }

    private String indicatorText() {
        return indicatorTextFormat.replace(PROGRESS_TAG, String.valueOf(Math.round(progress)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (textPaint.getTextSize() + 24 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * This stub only draws and handles no touch, so unlike the library the thumb cannot be dragged
     * and progress changes only through setProgress.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float thumbRadius = 7 * density;
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float trackY = getHeight() - getPaddingBottom() - thumbRadius - 2 * density;
        float thumbX = left + (right - left) * progress / MAX;
        canvas.drawLine(left, trackY, right, trackY, trackPaint);
        canvas.drawLine(left, trackY, thumbX, trackY, progressPaint);
        canvas.drawCircle(thumbX, trackY, thumbRadius, progressPaint);
        canvas.drawText(indicatorText(), thumbX, trackY - thumbRadius - 4 * density, textPaint);
    }
}
