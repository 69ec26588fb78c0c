package com.syterio.android.order.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syterio.android.business.baseproject.LonelyBaseFragment;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.CommBottomDialog;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshOrderReview;
import com.syterio.android.business.controls.recycler.DividerDecoration;
import com.syterio.android.business.controls.view.EmptyView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.network.ex.AppException;
import com.syterio.android.order.R;
import com.syterio.android.order.controls.dialog.ReviewDialog;
import com.syterio.android.order.network.HttpUtils;
import com.syterio.android.order.network.body.BodyOrderReview;
import com.syterio.android.order.network.body.BodyOrderReviewAction;
import com.syterio.android.order.network.model.ModelOrder;
import com.syterio.android.order.network.model.ModelOrderReviewGroup;
import com.syterio.android.order.network.model.ModelReview;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

import skin.support.content.res.SkinCompatResources;

/**
 * One tab of OrderReviewActivity: the employee orders of one day and meal section (from the
 * ModelReview) with one audit status, paged. Pending orders (audit status 1) can be approved
 * (2) or rejected (3, with a reason from ReviewDialog).
 */
public class OrderReViewFragment extends LonelyBaseFragment {

    /**
     * Audit status of the pending tab; only its rows carry the approve and reject buttons, and
     * only its load reports the count for the tab badge.
     */
    public static final int AUDIT_PENDING = 1;
    public static final int AUDIT_PASS = 2;
    public static final int AUDIT_REFUSE = 3;

    SmartRefreshLayout refreshLayout;
    EmptyView emptyView;
    RecyclerView recycler;
    TextView tvDate;
    TextView tvStat;
    ImageView imgMeal;
    BaseQuickAdapter<ModelOrder, BaseViewHolder> adapter;
    int auditStatus = AUDIT_PENDING;
    ModelReview modelReview = new ModelReview();
    BodyOrderReview body = new BodyOrderReview();
    /**
     * The adapter's backing list: cleared and refilled in place, never reassigned.
     */
    ArrayList<ModelOrder> entities = new ArrayList<>();

    /**
     * auditStatus (1 pending, 2 approved, 3 rejected) is stored under "comm_key" and the day
     * under "KEY"; both are read back in loadIntent.
     */
    public static OrderReViewFragment getInstance(int auditStatus, ModelReview modelReview) {
        OrderReViewFragment instance = new OrderReViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("comm_key", auditStatus);
        bundle.putSerializable("KEY", modelReview);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected void loadIntent() {
        super.loadIntent();
        Bundle arguments = getArguments();
        if (arguments != null) {
            auditStatus = arguments.getInt("comm_key", AUDIT_PENDING);
            ModelReview review = (ModelReview) arguments.getSerializable("KEY");
            if (review != null) {
                modelReview = review;
            }
        }
        // Every tab reloads when it is shown again, so an order approved or rejected on one tab
        // (or on the search screen) appears on the other tabs.
        isReloadOnVisible = true;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.order_fragment_order_review;
    }

    @Override
    protected void initView(View root) {
        refreshLayout = root.findViewById(R.id.refreshLayout);
        recycler = root.findViewById(R.id.recycler);
        tvDate = root.findViewById(R.id.tvDate);
        tvStat = root.findViewById(R.id.tvStat);
        imgMeal = root.findViewById(R.id.imgMeal);
        emptyView = new EmptyView(getContext());
    }

    @Override
    protected void initData() {
        emptyView.setEmptyTxt("暂无数据");
        tvDate.setText(String.format("%s %s", modelReview.getPublish_at(), CommUtils.getMealShowStr(modelReview.getMenu_type())));
        imgMeal.setImageResource(CommUtils.getMealShowBg(modelReview.getMenu_type()));
        tvStat.setText("");

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        recycler.setAdapter(adapter = createCommonAdapter());
        recycler.addItemDecoration(new DividerDecoration(currentActivity, 0, 15, getResources().getColor(R.color.no_color)));
        adapter.setEmptyView(emptyView);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // offset counts pages from 1, not rows.
                body.offset += 1;
                loadOrder();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                body.offset = 1;
                loadOrder();
            }
        });
    }

    private BaseQuickAdapter<ModelOrder, BaseViewHolder> createCommonAdapter() {
        return new BaseQuickAdapter<ModelOrder, BaseViewHolder>(R.layout.order_item_review_order, entities) {

            @Override
            protected void convert(BaseViewHolder holder, final ModelOrder modelOrder) {
                holder.setText(R.id.tvName, modelOrder.customer_name);
                holder.setText(R.id.tvDepartment, CommUtils.getNotNullStr(modelOrder.user_department));
                holder.setText(R.id.tvAuditStatus, CommUtils.getAuditStatus(modelOrder.audit_status));
                holder.setTextColor(R.id.tvAuditStatus, SkinCompatResources.getColor(currentActivity, getAuditStatusColor(modelOrder.audit_status)));
                holder.setImageResource(R.id.imgMeal, CommUtils.getMealShowBg(modelOrder.menu_type));
                holder.setText(R.id.tvPackage, modelOrder.menu_name);
                holder.setText(R.id.tvNum, String.format("共%s份", modelOrder.num));
                holder.setText(R.id.tvTime, modelOrder.created_at);
                holder.setText(R.id.tvPrice, String.format("¥%s", modelOrder.real_price));

                // Rows are recycled, so the buttons and their handlers are set or cleared on
                // every bind.
                View llAction = holder.getView(R.id.llAction);
                if (modelOrder.audit_status == AUDIT_PENDING) {
                    llAction.setVisibility(View.VISIBLE);
                    holder.setOnClickListener(R.id.tvAgree, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            audit(modelOrder, AUDIT_PASS, "");
                        }
                    });
                    holder.setOnClickListener(R.id.tvReject, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showRejectDialog(modelOrder);
                        }
                    });
                } else {
                    llAction.setVisibility(View.GONE);
                    holder.setOnClickListener(R.id.tvAgree, null);
                    holder.setOnClickListener(R.id.tvReject, null);
                }
            }
        };
    }

    /**
     * Pending in the title colour, approved gray, rejected red.
     */
    private static int getAuditStatusColor(int auditStatus) {
        if (auditStatus == AUDIT_PASS) {
            return R.color.color_common_gray;
        } else if (auditStatus == AUDIT_REFUSE) {
            return R.color.color_red;
        }
        return R.color.color_common_title;
    }

    /**
     * The chosen reason (for "其他" the typed text) is sent as refuseReasion.
     */
    private void showRejectDialog(final ModelOrder modelOrder) {
        ReviewDialog dialog = new ReviewDialog(currentActivity, new ReviewDialog.OnItemClickListener<CommBottomDialog.ModelDialog>() {
            @Override
            public void onItemClick(CommBottomDialog.ModelDialog entity) {
                audit(modelOrder, AUDIT_REFUSE, entity.getTxt());
            }
        });
        dialog.show();
    }

    private void audit(ModelOrder modelOrder, final int status, String reason) {
        BodyOrderReviewAction action = new BodyOrderReviewAction();
        action.setCompanyId(body.getCompanyId());
        action.setMealSection(modelOrder.menu_type);
        action.setOrderId(modelOrder.order_id);
        action.setAuditStatus(status);
        action.setRefuseReasion(StringUtils.isTrimEmpty(reason) ? "" : reason);
        HttpUtils.authorityOrder(action).subscribe(new ApiCallBack<Object>(this) {
            @Override
            public void onNext(Object o) {
                ToastUtils.showShort(status == AUDIT_PASS ? "审核通过" : "已拒绝");
                // Back to page 1: the order leaves this (pending) list and the badge count is
                // reported again.
                body.offset = 1;
                loadOrder();
            }
        });
    }

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        // Called by the lazy loading before the view exists when the tab is made visible early;
        // onViewCreated calls it again once the view is there.
        if (refreshLayout == null) {
            return;
        }
        body.setCompanyId(UserCenter.getInstance().getManagerCompanyId());
        body.setDate(modelReview.getPublish_at());
        body.setMealSection(modelReview.getMenu_type());
        body.setAuditStatus(auditStatus);
        body.offset = 1;
        loadOrder();
    }

    private void loadOrder() {
        HttpUtils.authorityOrderDetail(body).subscribe(new ApiCallBack<ModelOrderReviewGroup>(this) {
            @Override
            public void onNext(ModelOrderReviewGroup group) {
                // Page 1 replaces the list; later pages append to it.
                if (body.offset == 1) {
                    entities.clear();
                }
                if (group.getOrderData() != null) {
                    entities.addAll(group.getOrderData());
                }
                adapter.notifyDataSetChanged();
                ViewUtils.setRefreshViewState(refreshLayout);
                if (group.getOrderStat() != null) {
                    int total = group.getOrderStat().getTotal_num();
                    tvStat.setText(String.format("共%s单  合计¥%s", total, CommUtils.getNotNullStr(group.getOrderStat().getTotal_price())));
                    // The pending total goes to the badge of tab 0 (sticky: OrderReviewActivity
                    // may register later).
                    if (auditStatus == AUDIT_PENDING) {
                        EventBusUtils.post(new EventRefreshOrderReview(total, 0), true);
                    }
                }
            }

            @Override
            protected void onError(AppException ex) {
                super.onError(ex);
                ViewUtils.setRefreshViewState(refreshLayout);
            }
        });
    }
}
