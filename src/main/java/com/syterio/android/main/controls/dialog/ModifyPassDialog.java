/*
 * A reminder dialog with a confirm button, a cancel button and a checkbox, inflated from
 * main_dialog_modify_pass. The static show() builds a dialog and calls the instance show(), which
 * is skipped while the shared isShowed flag is set. Each button dismisses the dialog, reports the
 * checkbox through saveStatus() and then runs the caller's listener for that button. In forced
 * mode the dialog can't be cancelled, the cancel button and tip area are hidden, and no status is
 * sent.
 */
package com.syterio.android.main.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.main.R;
import com.syterio.android.main.network.HttpUtils;

public class ModifyPassDialog extends Dialog {
    private Context context;
    /**
     * When true, confirm is the only way to close the dialog, and saveStatus() sends nothing.
     */
    private final boolean isForce;
    View.OnClickListener confirmListener;
    private final View.OnClickListener cancelListener;
    String account;

    public ModifyPassDialog(Context context, boolean isForce, String account, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        super(context, R.style.CommDialog);
        this.context = context;
        this.isForce = isForce;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.account = account;
    }

    /**
     * Static, so it is shared by every instance: while any one of these dialogs is on screen,
     * show() on another does nothing. It is set by the show callback and cleared on dismiss, or
     * when the window goes without a dismiss (its activity destroyed).
     */
    static boolean isShowed;
    CheckBox cbNotTip;
    LinearLayout llTipStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dialog_modify_pass);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the status request and the caller's listener run,
                // so a listener that opens another screen does so with this dialog already
                // closing.
                dismiss();
                saveStatus();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                saveStatus();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });

        cbNotTip = findViewById(R.id.cbOther);
        llTipStatus = findViewById(R.id.llTipStatus);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowed = false;
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isShowed = true;
            }
        });

        // With back press and outside touches ignored and no cancel button, confirm is the only
        // exit. The tip area is made invisible rather than gone, so it still takes its space in
        // the layout.
        if (isForce) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            findViewById(R.id.tvCancel).setVisibility(View.GONE);
            findViewById(R.id.dialogLine).setVisibility(View.GONE);
            llTipStatus.setVisibility(View.INVISIBLE);
        }
    }

    public void saveStatus() {
        if (!isForce) {
            // Sends 2 when the box is checked and 1 otherwise; onNext is empty, so the reply is
            // not used here.
            HttpUtils.modifyPassTip(cbNotTip.isChecked() ? 2 : 1).subscribe(new ApiCallBack<Object>(context) {
                @Override
                public void onNext(Object o) {

                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isShowed = false;
    }

    @Override
    public void show() {
        // A suppressed show leaves this instance unshown, and onCreate runs only on a real first
        // show.
        if (isShowed) {
            return;
        }
        super.show();
    }

    public static ModifyPassDialog show(Context context, boolean isForce, String account,
                                        View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // A new dialog is built on every call and returned even when its show() was suppressed, so
        // the caller may get an instance that never appears.
        ModifyPassDialog dialog = new ModifyPassDialog(context, isForce, account, confirmListener, cancelListener);
        dialog.show();
        return dialog;
    }


}
