/*
 * Single-button message dialog with an optional title, icon and button text, plus static show
 * overloads that build, show and return one. Display state is shared statically. isShowed is set
 * when a dialog's show callback runs and cleared on any dismissal, and while it is true the
 * instance show() does nothing. Only show(Context, String) reuses the cached confirmDialog; every
 * other overload creates a new dialog. Tapping the image or the confirm button dismisses the
 * dialog, but only the confirm button runs the listener.
 */
package com.syterio.android.business.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.syterio.android.business.R;

public class ConfirmDialog extends Dialog {

    /**
     * Shared by all instances, so one dialog marked shown blocks show() on every other.
     */
    static boolean isShowed = false;

    /**
     * Cached only by the message-only show overload. Every instance's dismiss listener nulls it,
     * so dismissing any ConfirmDialog drops the cache.
     */
    static ConfirmDialog confirmDialog;

    TextView tvTitle, tvMsg, tvConfirm;
    ImageView img;

    String title;
    String msg;
    String confirmTxt;
    View.OnClickListener confirmListener;
    int imgResId;
    private boolean isForce;


    /**
     * imgResId -1 means no icon override. isForce true makes the dialog ignore the back key and
     * outside touches.
     */
    public ConfirmDialog(@NonNull Context context, boolean isForce, String title, String msg, String confirmTxt, @DrawableRes int imgResId, View.OnClickListener confirmListener) {
        super(context, R.style.CommDialog);
        this.isForce = isForce;
        this.title = title;
        this.msg = msg;
        this.confirmTxt = confirmTxt;
        this.imgResId = imgResId;
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comm_confirm);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tvTitle = this.findViewById(R.id.tvTitle);
        tvMsg = this.findViewById(R.id.tvMsg);
        tvConfirm = this.findViewById(R.id.tvConfirm);
        img = this.findViewById(R.id.img);
        // isTrimEmpty counts null, empty and whitespace-only text as empty, so the "" passed by
        // the overloads hides the title.
        if (!StringUtils.isTrimEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // Blank message or button text leaves the text defined in the layout.
        if (!StringUtils.isTrimEmpty(msg)) tvMsg.setText(msg);
        if (!StringUtils.isTrimEmpty(confirmTxt)) tvConfirm.setText(confirmTxt);
        // -1 is the no-icon sentinel used by the overloads; the layout's own image then stays.
        if (imgResId != -1) img.setImageResource(imgResId);
        // The image acts as a close control: it dismisses without calling confirmListener.
        this.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
            }
        });
        this.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before invoking the listener; with a null listener the tap only closes
                // the dialog.
                ConfirmDialog.this.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        // In forced mode, only the confirm button or the image can close the dialog.
        if (isForce) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        // Runs on every dismissal, including one caused by the back key or an outside touch, and
        // resets both static fields.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowed = false;
                confirmDialog = null;
            }
        });
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isShowed = true;
            }
        });
    }

    @Override
    public void show() {
        // Ignored while any ConfirmDialog is marked shown; the flag turns true only once the show
        // callback runs, not at this call.
        if (isShowed) return;
        super.show();
    }

    /**
     * The overloads differ only in which arguments they fix: a missing title or button text
     * becomes "", a missing image becomes -1, a missing isForce is false and a missing listener is
     * null.
     */
    public static ConfirmDialog show(Context context, String msg, String confirmTxt, View.OnClickListener confirmListener) {
        ConfirmDialog dialog = new ConfirmDialog(context, false, "", msg, confirmTxt, -1, confirmListener);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog show(Context context, String title, String msg, String confirmTxt, View.OnClickListener confirmListener) {
        ConfirmDialog dialog = new ConfirmDialog(context, false, title, msg, confirmTxt, -1, confirmListener);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog show(Context context, String msg, View.OnClickListener confirmListener) {
        ConfirmDialog dialog = new ConfirmDialog(context, false, "", msg, "", -1, confirmListener);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog show(Context context, String msg, @DrawableRes int imgResId, View.OnClickListener confirmListener) {
        ConfirmDialog dialog = new ConfirmDialog(context, false, "", msg, "", imgResId, confirmListener);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog show(Context context, boolean isForce, String msg, @DrawableRes int imgResId, View.OnClickListener confirmListener) {
        ConfirmDialog dialog = new ConfirmDialog(context, isForce, "", msg, "", imgResId, confirmListener);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog show(Context context, String title, String msg, @DrawableRes int imgResId, View.OnClickListener confirmListener) {
        ConfirmDialog dialog = new ConfirmDialog(context, false, title, msg, "", imgResId, confirmListener);
        dialog.show();
        return dialog;
    }


    public static ConfirmDialog show(Context context, boolean isForce, String title, String msg, @DrawableRes int imgResId, View.OnClickListener confirmListener) {
        ConfirmDialog dialog = new ConfirmDialog(context, isForce, title, msg, "", imgResId, confirmListener);
        dialog.show();
        return dialog;
    }


    /**
     * Returns the cached dialog unchanged while it is showing; otherwise builds, caches and shows
     * a new one. For example, calling with "A" and then "B" while the first is still up returns
     * the same dialog, which still shows "A".
     */
    public static ConfirmDialog show(Context context, String msg) {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(context, false, "", msg, "", -1, null);
            confirmDialog.show();
            return confirmDialog;
        }
        return confirmDialog;
    }
    public static ConfirmDialog show(Context context, String title, String msg) {
        ConfirmDialog dialog = new ConfirmDialog(context, false, title, msg, "", -1, null);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog show(Context context, String title, String msg, @DrawableRes int imgResId) {
        ConfirmDialog dialog = new ConfirmDialog(context, false, title, msg, "", imgResId, null);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog show(Context context, String msg, @DrawableRes int imgResId) {
        ConfirmDialog dialog = new ConfirmDialog(context, false, "", msg, "", imgResId, null);
        dialog.show();
        return dialog;
    }
}
