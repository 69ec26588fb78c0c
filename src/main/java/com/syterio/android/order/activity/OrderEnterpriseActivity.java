/*
 * Shows the managed company's online orders as a paged, pull-to-refresh list, one row per entry
 * with its date, order count and amounts. loadDataByNetwork puts the company id on the shared
 * request body and loads the first page. Pull-to-refresh sets body.offset back to 1 and load-more
 * raises it by one. Each response either replaces the backing list (page 1) or is appended to it,
 * and the adapter redraws from that same list. Tapping a row opens the detail screen with that
 * row's date, total price and order count. initData uses the views found in initView, so initView
 * has to run first.
 */
package com.syterio.android.order.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.recycler.DividerDecoration;
import com.syterio.android.business.controls.view.EmptyView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.network.ex.AppException;
import com.syterio.android.order.R;
import com.syterio.android.order.network.HttpUtils;
import com.syterio.android.order.network.body.BodyOrder;
import com.syterio.android.order.network.model.ModelOrder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

/**
 *查看在线订单
 */
@Route(path = "/order/activity/OrderEnterpriseActivity")
public class OrderEnterpriseActivity extends LonelyBaseActivity {

    /**
     * Drives both the refresh and the load-more callbacks, and is handed back to
     * ViewUtils.setRefreshViewState after every response, success or error.
     */
    SmartRefreshLayout refreshLayout;

    RecyclerView recycler;
    /**
     * Built over entities, so the code changes entities and then calls notifyDataSetChanged
     * instead of passing data to the adapter.
     */
    BaseQuickAdapter<ModelOrder, BaseViewHolder> adapter;
    EmptyView emptyView;
    /**
     * Backing list for the rows; the click handler indexes it by adapter position, which works
     * because no header rows are added.
     */
    ArrayList<ModelOrder> entities = new ArrayList<>();

    /**
     * One request object reused by every load; offset is a 1-based page number and the company id
     * is set once in loadDataByNetwork.
     */
    BodyOrder body = new BodyOrder();

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_order_enterprise, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("企业线上订单");

        refreshLayout = findViewById(R.id.refreshLayout);
        recycler = findViewById(R.id.recycler);

        emptyView = new EmptyView(currentActivity);
        emptyView.setEmptyTxt("暂无数据");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        // The adapter is assigned inline so the click and empty-view setup below can use it.
        recycler.setAdapter(adapter = createCommonAdapter());
        recycler.addItemDecoration(new DividerDecoration(currentActivity, 0, 15, getResources().getColor(R.color.no_color)));

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ModelOrder item = entities.get(position);
                OrderEnterpriseDetailActivity.Companion.start(currentActivity, item.publish_at, item.total_price, item.total_num);

            }
        });
        // Shown by the adapter when entities is empty, for example after a page-1 response with no
        // orders.
        adapter.setEmptyView(emptyView);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is raised before the request; onError lowers it again if this
                // load fails.
                body.offset++;
                loadOrder();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes onNext clear the old rows before adding the new page.
                body.offset = 1;
                loadOrder();
            }
        });
    }

    private BaseQuickAdapter<ModelOrder, BaseViewHolder> createCommonAdapter() {
        return new BaseQuickAdapter<ModelOrder, BaseViewHolder>(R.layout.order_item_order_enterprise, entities) {
            @Override
            protected void convert(BaseViewHolder helper, ModelOrder item) {
                // Binds one row; the price line shows subsidy, paid amount and total, so 12, 8 and
                // 20 give "¥12/8/20".
                helper.setText(R.id.tvLeft, item.publish_at);
                helper.setText(R.id.tvRight, String.format("订单数:%s", item.total_num));
                //格式 ¥0/0/100
                helper.setText(R.id.tvPrice, String.format("¥%s/%s/%s",
                        item.total_subsidy,
                        item.total_pay_price,
                        item.total_price)
                );
            }


        };
    }

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();

        // Company id comes from the managed company, and later refresh and load-more calls reuse
        // it through body.
        body.setCompanyId(UserCenter.getInstance().getManagerCompanyId());
        loadOrder();
    }

    private void loadOrder() {
        HttpUtils.companyOnlineOrderList(body)
                .subscribe(new ApiCallBack<ArrayList<ModelOrder>>(currentActivity) {
                               @Override
                               public void onNext(ArrayList<ModelOrder> modelOrders) {
                                   // Page 1 replaces the list and any later page is appended:
                                   // after three pages a refresh sends offset 1, so the rows are
                                   // cleared and only the new first page is shown.
                                   if (body.offset == 1) {
                                       entities.clear();
                                   }
                                   entities.addAll(modelOrders);
                                   adapter.notifyDataSetChanged();

                                   // Called on both success and error, so the refresh or load-more
                                   // indicator is updated either way.
                                   ViewUtils.setRefreshViewState(refreshLayout);
                               }

                               @Override
                               protected void onError(AppException e) {
                                   super.onError(e);
                                   // A failed load-more gives its page back, so the next one asks
                                   // for that page again instead of skipping it.
                                   if (body.offset > 1) {
                                       body.offset--;
                                   }
                                   ViewUtils.setRefreshViewState(refreshLayout);
                               }
                           }

                );
    }
}
