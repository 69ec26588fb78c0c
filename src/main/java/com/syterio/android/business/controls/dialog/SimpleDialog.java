/*
 * Builds an AlertDialog, shows it at once and returns it so callers can dismiss it later. The
 * positive button is first registered with a null listener and then rewired in the show listener,
 * because the button view only exists once the dialog is shown. The replacement listener dismisses
 * the dialog and then calls the caller's listener.
 */
package com.syterio.android.business.controls.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

/**
 * Two-button question dialog. The ok listener gets the dialog's positive button as its view;
 * cancel only closes the dialog.
 */
public class SimpleDialog {

    public static AlertDialog showDialog(Context context, String title, String msg, String cancelTxt, String okTxt,
                                         final View.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
        // The title is set only when it is non-empty, so null or "" gives a dialog without a
        // title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A null cancel text leaves out the negative button; the single-button overload relies on
        // this.
        if (cancelTxt != null) {
            builder.setNegativeButton(cancelTxt, null);
        }
        builder.setPositiveButton(okTxt, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing before the callback means the listener runs while the dialog
                        // is already closing; with a null okListener the tap only closes the
                        // dialog.
                        dialog.dismiss();
                        if (okListener != null) {
                            okListener.onClick(v);
                        }
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * One button only.
     */
    public static AlertDialog showDialog(Context context, String title, String msg, String okTxt,
                                         View.OnClickListener okListener) {
        return showDialog(context, title, msg, null, okTxt, okListener);
    }

    public static AlertDialog showDialogWithConfirmAndCancel(Context context, String title, String msg,
                                                             View.OnClickListener okListener) {
        // Uses fixed Chinese labels for the cancel and confirm buttons.
        return showDialog(context, title, msg, "取消", "确定", okListener);
    }
}
