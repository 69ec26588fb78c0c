/*
 * Read-only detail screen for one employee. actionStart puts the ModelUser into the intent as a
 * Serializable under "comm_key", and loadIntent reads it back. loadDataByNetwork fetches the full
 * record using the manager's company id and that user's user_id, then fills the rows, the meal
 * text and two checkboxes. A second request then loads the company list. If a company's id matches
 * the record's bill_company_id, its name replaces the company text.
 */
package com.syterio.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.blankj.utilcode.util.StringUtils;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.view.RowItemView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.HttpUtils;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.main.R;

import java.util.ArrayList;

public class PersonnelDetailActivity extends LonelyBaseActivity {

    ModelUser user;

    public static void actionStart(Activity mActivity, ModelUser user) {
        Intent intent = new Intent(mActivity, PersonnelDetailActivity.class);
        intent.putExtra("comm_key", user);
        mActivity.startActivity(intent);
    }

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_personnel_detail, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("员工信息");
    }

    @Override
    protected void loadIntent(Intent intent) {
        super.loadIntent(intent);
        // The key must match the one used in actionStart. loadDataByNetwork reads user.user_id, so
        // it relies on this field having been set.
        user = (ModelUser) intent.getSerializableExtra("comm_key");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        HttpUtils.companyUserDetail(UserCenter.getInstance().getManagerCompanyId(), user.user_id).subscribe(new ApiCallBack<ModelUser>(currentActivity) {
            @Override
            public void onNext(ModelUser user) {
                RowItemView.setRightString(currentActivity, R.id.tivName, user.name);

                // The email and phone rows are hidden when the value is blank or only whitespace;
                // their text is still set below.
                RowItemView.setViewVisible(currentActivity, R.id.tivEmail, StringUtils.isTrimEmpty(user.email) ? View.GONE : View.VISIBLE);
                RowItemView.setViewVisible(currentActivity, R.id.tivPhone, StringUtils.isTrimEmpty(user.phone) ? View.GONE : View.VISIBLE);
                RowItemView.setRightString(currentActivity, R.id.tivPhone, user.phone);
                RowItemView.setRightString(currentActivity, R.id.tivEmail, user.email);
                RowItemView.setRightString(currentActivity, R.id.tivDepartment, user.user_department);

                // The company text starts as bill_company_name from this response and may be
                // replaced once the company list arrives.
                ViewUtils.setText(currentActivity, R.id.tvMeal, CommUtils.getMealShowStrAll(user.user_available_meal));
                ViewUtils.setText(currentActivity, R.id.tvCompany, user.bill_company_name);

                CheckBox cbManager = currentActivity.findViewById(R.id.cbManager);
                CheckBox cbOrder = currentActivity.findViewById(R.id.cbOrder);
                // A user_status of 1 ticks cbOrder, and a user_type of 2 ticks cbManager; any
                // other value leaves the box unticked.
                cbOrder.setChecked(user.user_status == 1);
                cbManager.setChecked(user.user_type == 2);
                HttpUtils.companyList().subscribe(new ApiCallBack<ArrayList<ModelCompany>>(currentActivity) {
                    @Override
                    public void onNext(ArrayList<ModelCompany> modelCompanies) {
                        for (ModelCompany mc : modelCompanies) {
                            // The first matching company wins. If none matches, bill_company_name
                            // stays on screen.
                            if (mc.company_id == user.bill_company_id) {
                                ViewUtils.setText(currentActivity, R.id.tvCompany, mc.company_name);
                                break;
                            }
                        }
                    }
                });

            }
        });

    }
}
