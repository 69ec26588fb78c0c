/*
 * The chained setters are meant to be called before startCountDown. startCountDown cancels any
 * running timer, shows the full time at once, and starts an Android CountDownTimer that ticks once
 * per interval unit; each tick rewrites the text through showLeft. At the end, onFinish clears the
 * timer, restores the normal text, makes the view clickable again and calls the listener. While
 * counting, clickability follows countDownClickable, which defaults to false.
 */
package com.syterio.android.business.controls.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Text that counts down: while counting it shows prefix + time left + suffix, at the end the
 * normal text, then it tells its finish listener.
 */
public class CountDownTextView extends TextView {

    public interface OnCountDownFinishListener {
        void onFinish();
    }

    private String normalText = "";
    private String countDownPrefix = "";
    private String countDownSuffix = "";
    /**
     * Defaults to false, so leaving the window cancels the timer; the finish listener then never
     * runs, and the text stays at the last tick.
     */
    private boolean closeKeepCountDown;
    private boolean countDownClickable;
    private boolean showFormatTime;
    private TimeUnit intervalUnit = TimeUnit.SECONDS;
    private OnCountDownFinishListener onCountDownFinishListener;
    private CountDownTimer timer;

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView setNormalText(String normalText) {
        this.normalText = normalText;
        // The text is also set right away, so calling this during a countdown shows it only until
        // the next tick.
        setText(normalText);
        return this;
    }

    public CountDownTextView setCountDownText(String prefix, String suffix) {
        this.countDownPrefix = prefix;
        this.countDownSuffix = suffix;
        return this;
    }

    /**
     * False stops the countdown when the view leaves its window (the screen closes).
     */
    public CountDownTextView setCloseKeepCountDown(boolean closeKeepCountDown) {
        this.closeKeepCountDown = closeKeepCountDown;
        return this;
    }

    public CountDownTextView setCountDownClickable(boolean countDownClickable) {
        this.countDownClickable = countDownClickable;
        return this;
    }

    /**
     * True shows the time left as mm:ss (HH:mm:ss from an hour on), false as a count of units.
     */
    public CountDownTextView setShowFormatTime(boolean showFormatTime) {
        this.showFormatTime = showFormatTime;
        return this;
    }

    public CountDownTextView setIntervalUnit(TimeUnit intervalUnit) {
        this.intervalUnit = intervalUnit;
        return this;
    }

    public CountDownTextView setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        this.onCountDownFinishListener = listener;
        return this;
    }

    /**
     * Counts down from time, in the interval unit.
     */
    public void startCountDown(long time) {
        cancelCountDown();
        // Example: with MINUTES, a time of 3 gives 180000 ms counted in 60000 ms ticks.
        final long interval = intervalUnit.toMillis(1);
        long millis = intervalUnit.toMillis(time);
        setClickable(countDownClickable);
        showLeft(millis);
        timer = new CountDownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                showLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                setText(normalText);
                setClickable(true);
                if (onCountDownFinishListener != null) {
                    onCountDownFinishListener.onFinish();
                }
            }
        }.start();
    }

    private void showLeft(long millis) {
        // Rounds up to whole seconds: (59001 + 999) / 1000 = 60, so only 0 ms shows as 0.
        long seconds = (millis + 999) / 1000;
        String left;
        if (showFormatTime) {
            // Example: 3725 s gives 01:02:05 and 125 s gives 02:05.
            left = seconds >= 3600
                    ? String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
                    : String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
        } else {
            // Converts the seconds back to the interval unit with truncation: with MINUTES, 90 s
            // shows 1.
            left = String.valueOf(intervalUnit.convert(seconds, TimeUnit.SECONDS));
        }
        setText(countDownPrefix + left + countDownSuffix);
    }

    private void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before super detaches means no tick calls setText on a detached view.
        if (!closeKeepCountDown) {
            cancelCountDown();
        }
        super.onDetachedFromWindow();
    }
}
