/*
 * Confirm-or-cancel dialog about tableware that saves its checkbox state through SPUtils, with a
 * static flag that stops a second one from showing over the first. Each button dismisses, then
 * saves the checkbox and a status of 1 for confirm or 2 for cancel, and then calls its own
 * listener. The show and dismiss listeners set and clear the shared flag, and the show() override
 * checks it.
 */
package com.syterio.android.order.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.blankj.utilcode.util.SPUtils;
import com.syterio.android.order.R;

public class TablewareDialog extends Dialog {

    CheckBox cbNotTip;
    View.OnClickListener confirmListener;
    private final View.OnClickListener cancelListener;
    /**
     * Static and shared by every instance: while any tableware dialog is showing, show() on
     * another one does nothing. Cleared when the showing one is dismissed or leaves its window.
     */
    static boolean isShowed;

    public TablewareDialog(Context context, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        super(context, R.style.CommDialog);
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_dialog_tableware);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cbNotTip = findViewById(R.id.cbOther);

        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                saveStatus(2);
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
            }
        });

        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                saveStatus(1);
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });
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
    }

    /**
     * Always stores the checkbox state under "TablewareStatusSave", but writes the status to
     * "Tableware" only when the box is checked, so an unchecked close leaves any earlier status in
     * place. It needs onCreate to have run, because cbNotTip is found there.
     */
    public void saveStatus(int status) {
        boolean isTip = cbNotTip.isChecked();
        SPUtils.getInstance().put("TablewareStatusSave", isTip);
        if (isTip) {
            SPUtils.getInstance().put("Tableware", status);
        }

    }

    /**
     * Also runs when the host screen is destroyed with the dialog showing (the dismiss listener
     * then never runs), so the flag does not keep later dialogs from showing.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isShowed = false;
    }

    @Override
    public void show() {
        if (isShowed) return;
        super.show();
    }

    /**
     * Returns the new dialog even when the flag kept it from showing, so the return value does not
     * prove it is on screen.
     */
    public static TablewareDialog show(Context context, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        TablewareDialog tablewareDialog = new TablewareDialog(context, confirmListener, cancelListener);
        tablewareDialog.show();
        return tablewareDialog;
    }
}
