/*
 * Shows an upgrade prompt with a message, a confirm button, a close icon and a cancel button that
 * is kept hidden. The constructor stores the mode, message and callback. onCreate runs when the
 * dialog is first shown; it inflates the layout and wires the clicks. In force mode, back presses
 * and outside taps do not cancel the dialog, and the close icon finishes all activities, so the
 * user can only confirm or leave the app.
 */
package com.syterio.android.business.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.syterio.android.business.R;

public class UpgradeDialog extends Dialog {
    boolean isForce;
    ImageView imgClose;
    TextView tvConfirm, tvMsg, tvCancel;
    View.OnClickListener confirmListener;
    String msg;

    public UpgradeDialog(Context context, boolean isForce, String msg, View.OnClickListener listener) {
        super(context, R.style.CommDialog);
        this.isForce = isForce;
        this.msg = msg;
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        // Full width, height fits the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tvMsg = findViewById(R.id.tvMsg);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvCancel = findViewById(R.id.tvCancel);
        imgClose = findViewById(R.id.imgClose);
        // A blank or whitespace-only message keeps the layout's default text.
        if (!StringUtils.isTrimEmpty(msg))
            tvMsg.setText(msg);

        // Cancel is hidden in both modes, so its dismiss handler is unreachable while it stays
        // gone.
        tvCancel.setVisibility(View.GONE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (isForce)
                    ActivityUtils.finishAllActivities();
            }
        });
        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, whether or not a callback was
                // given.
                dismiss();
                if (confirmListener != null)
                    confirmListener.onClick(v);
            }
        });
        if (isForce) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Builds and shows the dialog in one call and returns it, so the caller can dismiss it later.
     */
    public static UpgradeDialog show(Context context, boolean isForce, String msg, View.OnClickListener listener) {
        UpgradeDialog dialog = new UpgradeDialog(context, isForce, msg, listener);
        dialog.show();
        return dialog;
    }
}
