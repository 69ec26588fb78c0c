/*
 * Centred modal that shows an image decoded from a Base64 string. Back and outside taps are
 * disabled, so it closes only through its close icon. The static show constructs and displays it
 * in one call.
 */
package com.syterio.android.main.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ImageUtils;
import com.syterio.android.main.R;

public class CodeDialog extends Dialog {

    private final String code;

    public CodeDialog(Context context, String code) {
        super(context, R.style.CommDialog);
        this.code = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.main_dialog_code);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ImageView imgBarCode = findViewById(R.id.imgBarCode);
        // Decodes the second comma-separated part as Base64, as in a data URI of the form
        // prefix,payload. A code with no comma throws ArrayIndexOutOfBoundsException here, before
        // the close listener is set.
        imgBarCode.setImageDrawable(ImageUtils.bytes2Drawable(Base64.decode(code.split(",")[1],Base64.NO_WRAP)));
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns the shown dialog so the caller can dismiss it later.
     */
    public static CodeDialog show(Context context, String code) {
        CodeDialog dialog = new CodeDialog(context, code);
        dialog.show();
        return dialog;
    }
}
