/*
 * Builds the personal tab: it wires each menu row to a screen, fills in the user's profile and
 * feature switches from the server, and keeps the balance row up to date. Each time the tab
 * becomes visible, it reloads the company balance and the company list. Only companies with
 * user_type 2 are kept, and this filtered list decides two things: whether the manager section is
 * shown, and whether a manager row opens its screen directly or first asks the user to pick a
 * company. The click handler and the async callbacks share modelCompanies, companyDialog and
 * clickViewId.
 */
package com.syterio.android.main.fragment;

import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.syterio.android.business.AppConfig;
import com.syterio.android.business.baseproject.LonelyBaseFragment;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.CommBottomDialog;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshBalance;
import com.syterio.android.business.controls.view.RowItemView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.activity.AppraiseActivity;
import com.syterio.android.main.activity.BalanceActivity;
import com.syterio.android.main.activity.EnvironmentConfigActivity;
import com.syterio.android.main.activity.MealRecordActivity;
import com.syterio.android.main.activity.PasswordActivity;
import com.syterio.android.main.activity.PersonnelManagerActivity;
import com.syterio.android.main.activity.SettingActivity;
import com.syterio.android.main.activity.TakeMealActivity;
import com.syterio.android.main.activity.WebViewActivity;
import com.syterio.android.main.network.HttpUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonFragment extends LonelyBaseFragment implements View.OnClickListener {

    /**
     * Company picker. It is created in onVisible only when the filtered list does not have exactly
     * one entry, so it stays null until that request returns and manager-row taps do nothing
     * before then.
     */
    CommBottomDialog<ModelCompany> companyDialog;
    /**
     * Managed companies (user_type 2), replaced as a whole on each company-list response. It
     * starts empty, so until the first response a manager-row tap takes the picker branch in
     * onClick.
     */
    ArrayList<ModelCompany> modelCompanies = new ArrayList<>();

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_person;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.rivOrderBusinessIn).setOnClickListener(this);
        view.findViewById(R.id.rivOrder).setOnClickListener(this);
        view.findViewById(R.id.rivBalance).setOnClickListener(this);
        view.findViewById(R.id.rivPersonnel).setOnClickListener(this);
        view.findViewById(R.id.rivOrderEnterprise).setOnClickListener(this);
        view.findViewById(R.id.rivReport).setOnClickListener(this);
        view.findViewById(R.id.rivAppraise).setOnClickListener(this);
        view.findViewById(R.id.rivPassword).setOnClickListener(this);
        view.findViewById(R.id.rivSetting).setOnClickListener(this);
        view.findViewById(R.id.rivOrderOffline).setOnClickListener(this);
        view.findViewById(R.id.rivPoints).setOnClickListener(this);
        view.findViewById(R.id.rivOrderReview).setOnClickListener(this);
        view.findViewById(R.id.rivGetMeal).setOnClickListener(this);
        view.findViewById(R.id.rivMealRecord).setOnClickListener(this);
        // The header image is a hidden entry to the environment config screen. It opens only while
        // AppConfig reports debug; otherwise the tap is ignored.
        view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.getInstance().getDebug()) {
                    startActivity(new Intent(currentActivity, EnvironmentConfigActivity.class));
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Registered here so the sticky balance event can reach eventRefreshBalance; it is paired
        // with the unregister in onDestroy.
        EventBusUtils.register(this);
    }

    /**
     * The manager row tapped while a company choice was pending. The picker's item callback reads
     * it to carry on to goAction. The initial -1 matches no branch there, so nothing opens.
     */
    int clickViewId = -1;

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == R.id.rivOrder) {
            ARouter.getInstance().build("/order/activity/OrderActivity").navigation();
        } else if (viewId == R.id.rivBalance) {
            BalanceActivity.actionStart(currentActivity);
        } else if (viewId == R.id.rivReport) {
            ARouter.getInstance().build("/main/activity/ReportActivity").navigation();
        } else if (viewId == R.id.rivAppraise) {
            // is_evaluate must be exactly 1 to open appraisals. Any other value shows a confirm
            // dialog instead.
            if (UserCenter.getInstance().getModelUser().is_evaluate == 1) {
                AppraiseActivity.actionStart(currentActivity);
            } else {
                ConfirmDialog.show(currentActivity, "未开启评论");
            }
        } else if (viewId == R.id.rivPassword) {
            PasswordActivity.actionStart(currentActivity);
        } else if (viewId == R.id.rivSetting) {
            SettingActivity.actionStart(currentActivity);
        } else if (viewId == R.id.rivOrderOffline) {
            ARouter.getInstance().build("/order/activity/OrderOfflineActivity").navigation();
        } else if (viewId == R.id.rivPoints) {
            WebViewActivity.actionStart(currentActivity);
        } else if (viewId == R.id.rivGetMeal) {
            TakeMealActivity.Companion.start(currentActivity);
        } else if (modelCompanies.size() == 1) {
            goAction(viewId);
        } else if (viewId == R.id.rivPersonnel || viewId == R.id.rivOrderEnterprise || viewId == R.id.rivOrderBusinessIn || viewId == R.id.rivOrderReview || viewId == R.id.rivMealRecord) {
            clickViewId = viewId;
            if (companyDialog != null) {
                companyDialog.show();
            }
        }
    }


    /**
     * Maps a manager row id to its screen. Ids not listed, including -1, do nothing. Callers set
     * the manager company in UserCenter before calling this.
     */
    private void goAction(int viewId) {
        if (viewId == R.id.rivPersonnel) {
            PersonnelManagerActivity.actionStart(currentActivity);
        } else if (viewId == R.id.rivOrderEnterprise) {
            ARouter.getInstance().build("/order/activity/OrderEnterpriseActivity").navigation();
        } else if (viewId == R.id.rivOrderBusinessIn) {
            ARouter.getInstance().build("/order/activity/OrderBusinessInActivity").navigation();
        } else if (viewId == R.id.rivOrderReview) {
            ARouter.getInstance().build("/order/activity/OrderReviewListActivity").navigation();
        } else if (viewId == R.id.rivMealRecord) {
            MealRecordActivity.Companion.start(currentActivity);
        }
    }

    boolean isNewSkin = false;

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        // Profile request without a company id. The result is stored in UserCenter before the
        // views are filled in.
        HttpUtils.baseInfo().subscribe(new ApiCallBack<ModelUser>(getContext()) {
            @Override
            public void onNext(ModelUser modelUser) {
                UserCenter.getInstance().userInfoUpdate(modelUser);
                ViewUtils.setText(rootView, R.id.tvName, modelUser.name);
                ViewUtils.setText(rootView, R.id.tvEmail, String.format("邮箱:%s", modelUser.email));
                ViewUtils.setText(rootView, R.id.tvPhone, String.format("手机:%s", modelUser.phone));
                // isTrimEmpty is true for null or whitespace-only text, so such an email or phone
                // hides its whole row. A value of 0 for is_showmall or is_show_authority hides the
                // points or review row together with its divider line.
                ViewUtils.findViewById(rootView, R.id.llEmail).setVisibility(StringUtils.isTrimEmpty(modelUser.email) ? View.GONE : View.VISIBLE);
                ViewUtils.findViewById(rootView, R.id.llPhone).setVisibility(StringUtils.isTrimEmpty(modelUser.phone) ? View.GONE : View.VISIBLE);
                ViewUtils.findViewById(rootView, R.id.rivPoints).setVisibility(modelUser.is_showmall == 0 ? View.GONE : View.VISIBLE);
                ViewUtils.findViewById(rootView, R.id.linePoints).setVisibility(modelUser.is_showmall == 0 ? View.GONE : View.VISIBLE);
                ViewUtils.findViewById(rootView, R.id.rivOrderReview).setVisibility(modelUser.is_show_authority == 0 ? View.GONE : View.VISIBLE);
                ViewUtils.findViewById(rootView, R.id.lineReview).setVisibility(modelUser.is_show_authority == 0 ? View.GONE : View.VISIBLE);

            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // Runs on every visible pass, using the current company id. It stores user_balance and
        // then posts EventRefreshBalance, which eventRefreshBalance handles to redraw the balance
        // row. It also reapplies the same visibility flags as loadDataByNetwork.
        com.syterio.android.business.network.HttpUtils.baseInfo(UserCenter.getInstance().getCompanyId()).subscribe(new ApiCallBack<ModelUser>(currentActivity) {
            @Override
            public void onNext(ModelUser modelUser) {
                UserCenter.getInstance().setCompanyBalance(modelUser.user_balance);
                EventBusUtils.post(new EventRefreshBalance(), true);
                ViewUtils.findViewById(rootView, R.id.rivPoints).setVisibility(modelUser.is_showmall == 0 ? View.GONE : View.VISIBLE);
                ViewUtils.findViewById(rootView, R.id.linePoints).setVisibility(modelUser.is_showmall == 0 ? View.GONE : View.VISIBLE);
                ViewUtils.findViewById(rootView, R.id.rivOrderReview).setVisibility(modelUser.is_show_authority == 0 ? View.GONE : View.VISIBLE);
                ViewUtils.findViewById(rootView, R.id.lineReview).setVisibility(modelUser.is_show_authority == 0 ? View.GONE : View.VISIBLE);

                // A show_diningcode of 0 hides the get-meal row and its divider; any other value
                // shows both.
                if (modelUser.show_diningcode == 0) {
                    rootView.findViewById(R.id.rivGetMeal).setVisibility(View.GONE);
                    rootView.findViewById(R.id.viewLineGetMeal).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.rivGetMeal).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.viewLineGetMeal).setVisibility(View.VISIBLE);
                }
            }
        });

        com.syterio.android.business.network.HttpUtils.companyList().subscribe(new ApiCallBack<ArrayList<ModelCompany>>(getContext()) {
            @Override
            public void onNext(ArrayList<ModelCompany> modelCompanyList) {
                // Keeps only entries with user_type 2. For example, types [1, 2, 2] leave two
                // companies.
                ArrayList<ModelCompany> companies = new ArrayList<>();
                for (ModelCompany modelCompany : modelCompanyList) {
                    if (modelCompany.user_type == 2) {
                        companies.add(modelCompany);
                    }
                }
                // Assigned before branching so that onClick sees the new count even if the picker
                // is not rebuilt.
                modelCompanies = companies;
                // Exactly one company is stored as the manager company right away, letting
                // goAction run without a choice.
                if (companies.size() == 1) {
                    UserCenter.getInstance().setManagerCompanyId(companies.get(0).getId_());
                    UserCenter.getInstance().setManagerCompanyName(companies.get(0).getTxt());
                } else {
                    // A fresh picker is built on every response. Choosing an item stores that
                    // company's id and text, then resumes the row saved in clickViewId.
                    companyDialog = new CommBottomDialog<ModelCompany>(currentActivity, "请选择公司", companies, new CommBottomDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(CommBottomDialog.ModelDialog modelDialog) {
                            UserCenter.getInstance().setManagerCompanyId(modelDialog.getId_());
                            UserCenter.getInstance().setManagerCompanyName(modelDialog.getTxt());
                            goAction(clickViewId);
                        }
                    });
                }
                // Any managed company shows the manager section (type 2); none hides it (type 1).
                setManagerShow(companies.size() > 0 ? 2 : 1);
            }
        });
    }

    /**
     * Type 2 shows llManager and type 1 hides it; other values leave it unchanged. Both branches
     * skip the change when rootView is null.
     */
    private void setManagerShow(int type) {

        if (type == 2) {
            if (rootView != null) {
                rootView.findViewById(R.id.llManager).setVisibility(View.VISIBLE);
            }
        } else if (type == 1) {
            if (rootView != null) {
                rootView.findViewById(R.id.llManager).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delivered on the main thread as a sticky event. The sticky copy is removed first so that
     * later registrations do not replay it. The balance is formatted through
     * CommUtils.getDecimalDouble, and any Throwable is printed, leaving the row as it was.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventRefreshBalance(EventRefreshBalance event) {
        EventBusUtils.removeStickyEvent(event.getClass());
        double balance = UserCenter.getInstance().getCompanyBalance();
        try {
            if (rootView != null) {
                RowItemView.setRightString(rootView, R.id.rivBalance, String.format("剩余%s元", CommUtils.getDecimalDouble(balance)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that no event is delivered to a destroyed
        // fragment.
        EventBusUtils.unregister(this);
        super.onDestroy();
    }
}
