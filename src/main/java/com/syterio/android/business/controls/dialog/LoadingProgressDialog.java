/*
 * Full-screen loading indicator built on ProgressDialog that swaps in its own layout and spins a
 * view from it. The rotation is created in onCreate, started when the window attaches and
 * cancelled when it detaches, so onCreate must run before attachment. The static show overloads
 * create and display the dialog, ignoring the title and any extra flags.
 */
package com.syterio.android.business.controls.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.syterio.android.business.R;

public class LoadingProgressDialog extends ProgressDialog {

    private RotateAnimation rotateAnimation;
    private View rotateImageView;


    public LoadingProgressDialog(Context context) {
        super(context, R.style.LoadingProgressDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.layout_dialog_loading_progress);
        rotateImageView = this.findViewById(R.id.rotateImageView);
        // The null check keeps a single animation object if onCreate runs again on this instance.
        if (rotateAnimation == null) {
            // One full turn around the view's centre every 2000 ms, repeating forever.
            rotateAnimation = new RotateAnimation(0f, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(2000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }

    }

    @Override
    public void onAttachedToWindow() {
        // Starts the animation only when it is not running, so a repeated attach does not restart
        // the spin.
        if (!rotateAnimation.hasStarted() || rotateAnimation.hasEnded()) {
            rotateImageView.startAnimation(rotateAnimation);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops only a running animation. cancel marks it ended, so the next attach passes the
        // check above and starts it again.
        if (rotateAnimation.hasStarted() && !rotateAnimation.hasEnded()) {
            rotateImageView.clearAnimation();
            rotateAnimation.cancel();
        }
        super.onDetachedFromWindow();
    }

    public static final LoadingProgressDialog show( Context context, CharSequence title, CharSequence message) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(context);
        // The message goes to ProgressDialog; title is not used.
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * Takes the same parameters as ProgressDialog's full static show, but drops indeterminate,
     * cancelable and cancelListener, so the dialog keeps its default cancel behaviour.
     */
    public static ProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return show(context, title, message);
    }
}
