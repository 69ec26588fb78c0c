/*
 * Shows one status tab of the current company's online orders as a paged list with pull-to-refresh
 * and load-more. The status comes from the fragment arguments, and loadDataByNetwork writes it and
 * the company id into the shared request body before the first load. After that, the refresh
 * listeners only move body.offset and call loadOrder, which replaces the list on page 1 and
 * appends to it otherwise. Rows show order details, a marker for orders created on another day and
 * buttons chosen by status. Cancelling an order, or a sticky refresh event received while visible,
 * starts a refresh.
 */
package com.syterio.android.order.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syterio.android.business.AppConstants;
import com.syterio.android.business.baseproject.LonelyBaseFragment;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.SimpleDialog;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshOrder;
import com.syterio.android.business.controls.eventbus.model.EventRefreshOrdrUnread;
import com.syterio.android.business.controls.recycler.DividerDecoration;
import com.syterio.android.business.controls.view.EmptyView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.network.ex.AppException;
import com.syterio.android.order.R;
import com.syterio.android.order.activity.OrderDetailActivity;
import com.syterio.android.order.activity.OrderPayActivity;
import com.syterio.android.order.network.HttpUtils;
import com.syterio.android.order.network.body.BodyOrderOnline;
import com.syterio.android.order.network.model.ModelOrder;
import com.syterio.android.order.network.model.ModelOrderGroup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.content.res.SkinCompatResources;

public class OrderAllFragment extends LonelyBaseFragment {

    SmartRefreshLayout refreshLayout;
    EmptyView emptyView;
    RecyclerView recycler;
    BaseQuickAdapter<ModelOrder, BaseViewHolder> adapter;
    /**
     * The status filter sent with every request; it stays 0 unless the arguments carry one.
     */
    int orderStatus = 0;
    /**
     * A single request body reused by every load; offset is the 1-based page number, moved by the
     * refresh listeners and rolled back on a failed load-more.
     */
    BodyOrderOnline body = new BodyOrderOnline();
    /**
     * The list handed to the adapter, so click positions index straight into it.
     */
    ArrayList<ModelOrder> entities = new ArrayList<>();

    /**
     * Stores the status under "comm_key", which initData reads back into orderStatus.
     */
    public static OrderAllFragment getInstance(int type) {
        OrderAllFragment instance = new OrderAllFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("comm_key", type);
        instance.setArguments(bundle);
        return instance;
    }


    @Override
    protected int getContentLayout() {
        return R.layout.order_fragment_order_all;
    }

    @Override
    protected void initView(View root) {
        refreshLayout = root.findViewById(R.id.refreshLayout);
        recycler = root.findViewById(R.id.recycler);
        emptyView = new EmptyView(getContext());

        root.findViewById(R.id.llAction).setVisibility(View.GONE);
    }


    @Override
    protected void initData() {
        emptyView.setEmptyTxt("暂无数据");
        if (getArguments() != null) {
            orderStatus = getArguments().getInt("comm_key");
        }
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        // The adapter has to exist before the empty view and the click listener below are set on
        // it.
        recycler.setAdapter(adapter = createCommonAdapter());
        recycler.addItemDecoration(new DividerDecoration(currentActivity, 0, 15, getResources().getColor(R.color.no_color)));

        adapter.setEmptyView(emptyView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a row opens the same detail screen as its Detail button.
                ModelOrder order = entities.get(position);
                OrderDetailActivity.actionStart(order.company_id, order.order_number, order.order_status, 1);
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Moves to the next page; a failed load rolls it back in onError.
                body.offset += 1;
                loadOrder();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Goes back to page 1, so the next successful load clears the list first.
                body.offset = 1;
                loadOrder();
            }
        });
    }

    private BaseQuickAdapter<ModelOrder, BaseViewHolder> createCommonAdapter() {
        return new BaseQuickAdapter<ModelOrder, BaseViewHolder>(R.layout.order_item_order_all, entities) {

            @Override
            public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
                super.setOnItemClickListener(listener);
            }

            @Override
            protected void convert(BaseViewHolder holder, final ModelOrder modelOrder) {
                holder.setText(R.id.tvName, modelOrder.customer_name);
                // The audit status is blank for unpaid orders and shown for every other status.
                if (modelOrder.order_status != AppConstants.OrderStatus.waitPay) {
                    holder.setText(R.id.tvAuditStatus, CommUtils.getOrderAuditStatusShow(modelOrder.audit_status));
                } else {
                    holder.setText(R.id.tvAuditStatus, "");
                }
                holder.setText(R.id.tvStatus, CommUtils.getOrderStatusShow(modelOrder.order_status));
                // The status text color is looked up from the status through the skin resources,
                // so it follows the active skin.
                holder.setTextColor(R.id.tvStatus, SkinCompatResources.getColor(currentActivity, CommUtils.getOrderStatusShowBg(modelOrder.order_status)));
                holder.setText(R.id.tvTime, modelOrder.publish_at);
                holder.setImageResource(R.id.imgMeals, CommUtils.getMealShowBg(modelOrder.menu_type));
                holder.setText(R.id.tvNum, String.format("共%s份", modelOrder.num));
                holder.setText(R.id.tvPrice, String.format("¥%s", modelOrder.real_price));
                holder.setText(R.id.tvMenuName, modelOrder.menu_name);
                holder.setText(R.id.tvItemPrice, modelOrder.menu_price);
                // The item line always shows x1, while the order's total count is shown in tvNum.
                holder.setText(R.id.tvItemNum, String.format("x%s", 1));

                ImageView imgDestine = holder.getView(R.id.imgDestine);
                // created_at is parsed with date and time, publish_at with the date only.
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date createdDate;
                Date publishDate;
                try {
                    createdDate = timeFormat.parse(modelOrder.created_at);
                    publishDate = dayFormat.parse(modelOrder.publish_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                    createdDate = new Date();
                    publishDate = new Date();
                }
                // Compares only the day part: an order created on one day for a later publish day
                // shows the marker, and one created and published on the same day hides it
                // whatever the times.
                if (StringUtils.equals(dayFormat.format(createdDate), dayFormat.format(publishDate))) {
                    imgDestine.setVisibility(View.GONE);
                } else {
                    imgDestine.setVisibility(View.VISIBLE);
                }

                TextView tvPay = holder.getView(R.id.tvPay);
                TextView tvDetail = holder.getView(R.id.tvDetail);
                TextView tvCancel = holder.getView(R.id.tvCancel);

                int status = modelOrder.order_status;
                // 1 shows Pay and Detail, 14 shows Cancel and Detail, and every other status (2, 4
                // or any other) only Detail, so a recycled row keeps no button of its last order.
                if (status == AppConstants.OrderStatus.waitPay) {
                    tvPay.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    tvDetail.setVisibility(View.VISIBLE);
                } else {
                    tvPay.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    tvDetail.setVisibility(View.VISIBLE);
                }
                if (status == AppConstants.OrderStatus.cancel) {
                    tvPay.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    tvDetail.setVisibility(View.VISIBLE);
                }
                if (status == AppConstants.OrderStatus.paid) {
                    tvPay.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.VISIBLE);
                    tvDetail.setVisibility(View.VISIBLE);
                }
                // Listeners are set again on every bind with the current modelOrder, so a recycled
                // row acts on the order it now shows.
                holder.setOnClickListener(R.id.tvDetail, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderDetailActivity.actionStart(modelOrder.company_id, modelOrder.order_number, modelOrder.order_status, 1);
                    }
                });
                holder.setOnClickListener(R.id.tvPay, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderPayActivity.actionStart(currentActivity, modelOrder.order_number);
                    }
                });
                holder.setOnClickListener(R.id.tvCancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener passed here sends the cancel request; on success
                        // autoRefresh runs onRefresh, which reloads from page 1.
                        SimpleDialog.showDialog(currentActivity, "", "确定取消此订单?", "取消", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpUtils.orderCancel(modelOrder.company_id, modelOrder.order_number).subscribe(new ApiCallBack<Object>(currentActivity) {
                                    @Override
                                    public void onNext(Object o) {
                                        refreshLayout.autoRefresh();
                                    }
                                });

                            }
                        });
                    }
                });
            }
        };
    }

    @Override
    protected void loadDataByNetwork() {
        // The company id is read again on every call, so a changed company is picked up.
        super.loadDataByNetwork();
        body.companyId = UserCenter.getInstance().getCompanyId();
        body.orderStatus = orderStatus;
        loadOrder();
    }

    private void loadOrder() {
        HttpUtils.onlineOrderList(body).subscribe(new ApiCallBack<ModelOrderGroup>(getContext()) {
            @Override
            public void onNext(ModelOrderGroup modelOrderGroup) {
                // Page 1 replaces the list and later pages append to it.
                if (body.offset == 1)
                    entities.clear();
                entities.addAll(modelOrderGroup.getDataList());
                adapter.notifyDataSetChanged();
                // Called on both success and failure, so the refresh layout's state is updated
                // after every load.
                ViewUtils.setRefreshViewState(refreshLayout);
                EventBusUtils.post(new EventRefreshOrdrUnread(modelOrderGroup.getUnpaidOrderNum(), 1), true);
            }

            @Override
            protected void onError(AppException ex) {
                super.onError(ex);
                // A failed load-more gives its page back, so the next one asks for that page again
                // instead of skipping it.
                if (body.offset > 1) {
                    // For example, if pages 1 and 2 are loaded and the load-more for page 3 fails,
                    // offset goes back to 2 and the next load-more asks for page 3 again.
                    body.offset--;
                }
                ViewUtils.setRefreshViewState(refreshLayout);
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventRefresh(EventRefreshOrder event) {
        // The sticky copy is removed first, so the same event is not delivered again when the
        // fragment next becomes visible and registers.
        EventBusUtils.removeStickyEvent(event.getClass());
        // refreshLayout is null until initView runs, hence the check.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Registered only while visible: a sticky refresh posted while hidden is delivered at the
        // next registration, but non-sticky events sent in that time are missed.
        EventBusUtils.register(this);
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        EventBusUtils.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
