/*
 * Shows a download progress dialog whose seek bar displays the percentage passed to setProgress.
 * The static show method creates and displays the dialog. setProgress works only after show,
 * because the bar is looked up in onCreate and is null before that.
 */
package com.syterio.android.business.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.syterio.android.business.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.lang.reflect.Field;

public class UpgradeDownDialog extends Dialog {

    IndicatorSeekBar indicatorSeekBar;
    public UpgradeDownDialog(Context context) {
        super(context, R.style.CommDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade_down);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        indicatorSeekBar = findViewById(R.id.percent_indicator);
        // The label shows the current progress followed by a percent sign, so a progress of 40
        // displays as 40%.
        indicatorSeekBar.setIndicatorTextFormat("${PROGRESS}%");
        // Any exception from this reflective block is printed and swallowed, so the listener setup
        // below still runs.
        try{
            Field field = indicatorSeekBar.getClass().getDeclaredField("mStockPaint");
            field.setAccessible(true);
            System.out.println(field.get(""));
            field.set(indicatorSeekBar, "teemo");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Registering a listener makes this view clickable, so it takes taps even though the
        // handler is empty.
        findViewById(R.id.vv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setProgress(int progress){
        indicatorSeekBar.setProgress(progress);
    }

    public static UpgradeDownDialog show(Context context) {
        UpgradeDownDialog progressDialog = new UpgradeDownDialog(context);
        progressDialog.show();
        return progressDialog;
    }
}
