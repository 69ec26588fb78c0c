/*
 * Bottom sheet offering two map choices plus cancel. Tapping a choice reports 1 or 2 to
 * ChoiceTypeListener without closing the dialog, so the caller decides when to dismiss. The static
 * show builds and displays the dialog in one call and returns it, so the caller can do so.
 */
package com.syterio.android.main.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.syterio.android.main.R;

public class ChooseMapDialog extends Dialog {
    ChoiceTypeListener listener = null;

    public ChooseMapDialog(Context context,ChoiceTypeListener listener) {
        super(context, R.style.GBottomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.main_dialog_choice_map);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tvBaidu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports 1 for the first option and leaves the dialog open.
                listener.onClick(1);
            }
        });
        findViewById(R.id.tvGaode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports 2 for the second option, also without dismissing.
                listener.onClick(2);
            }
        });
    }

    public static ChooseMapDialog show(Context context,ChoiceTypeListener listener){
        ChooseMapDialog dialog = new ChooseMapDialog(context,listener);
        dialog.show();
        return dialog;
    }


    //此处定义一个接口
    public interface ChoiceTypeListener {
        /**
         * choiceType is 1 or 2, as sent by the two option rows.
         */
        void onClick(int choiceType);
    }
}
