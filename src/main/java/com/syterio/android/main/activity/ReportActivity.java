/*
 * Complaint-and-suggestion form, registered with ARouter under "/main/activity/ReportActivity". A
 * text watcher shows the content length against 300. onSubmit checks the title and the content,
 * then posts both with the user's company id. On success it shows a toast and closes the screen.
 */
package com.syterio.android.main.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.main.R;
import com.syterio.android.main.network.HttpUtils;

@Route(path = "/main/activity/ReportActivity")
public class ReportActivity extends LonelyBaseActivity {

    EditText edtTitle;
    EditText edtContent;
    TextView tvWords;

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_report, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("投诉建议");
        edtTitle = findViewById(R.id.edtTitle);
        edtContent = findViewById(R.id.edtContent);
        tvWords = findViewById(R.id.tvWords);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The count is the full editable length, spaces included; for example, "abc" shows
                // "3/300". This listener only displays the count and does not limit input.
                tvWords.setText(editable.length() + "/300");
            }
        });
    }

    /**
     * The title is checked before the content, and a whitespace-only value is rejected. The
     * untrimmed text is what gets sent.
     */
    public void onSubmit(View view) {
        String titleStr=edtTitle.getText().toString();
        if (StringUtils.isTrimEmpty(titleStr)){
            ConfirmDialog.show(currentActivity,"请填写标题",R.mipmap.ic_confirm_1);
            return;
        }
        String contentStr=edtContent.getText().toString();
        if (StringUtils.isTrimEmpty(contentStr)){
            ConfirmDialog.show(currentActivity,"请填写投诉建议内容",R.mipmap.ic_confirm_1);
            return;
        }

        // This uses getCompanyId rather than the manager company id used by the personnel screens.
        HttpUtils.setComment(UserCenter.getInstance().getCompanyId(),titleStr,contentStr).subscribe(new ApiCallBack<Object>(currentActivity) {
            @Override
            public void onNext(Object ret) {
                ToastUtils.showShort("投诉成功");
                // Closing only on success keeps the typed text on screen if the request fails.
                currentActivity.finish();
            }
        });
    }
}
