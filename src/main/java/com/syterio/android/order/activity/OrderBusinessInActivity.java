/*
 * Shows a paged list of the managing company's in-store orders, one row per entry with its date,
 * order count and total price. Pull-to-refresh resets the page number to 1 and load-more advances
 * it, and both go through loadOrder, whose result replaces or extends the shared entities list the
 * adapter renders. Tapping a row opens the detail screen with that row's date, price and count.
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

@Route(path = "/order/activity/OrderBusinessInActivity")
public class OrderBusinessInActivity extends LonelyBaseActivity {

    SmartRefreshLayout refreshLayout;
    RecyclerView recycler;
    EmptyView emptyView;
    /**
     * The adapter is built over entities itself, so changing that list and calling
     * notifyDataSetChanged is how new rows appear.
     */
    BaseQuickAdapter<ModelOrder, BaseViewHolder> adapter;
    ArrayList<ModelOrder> entities = new ArrayList<>();
    /**
     * Holds the request parameters: offset is the page number, 1 for the first page, and the
     * company id is set before the first load.
     */
    BodyOrder body = new BodyOrder();

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_order_business_in, true, true);
    }

    @Override
    protected void initView() {

        setActivityTitle("到店消费订单");

        refreshLayout = findViewById(R.id.refreshLayout);
        recycler = findViewById(R.id.recycler);
        emptyView = new EmptyView(currentActivity);
        emptyView.setEmptyTxt("暂无数据");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        recycler.setAdapter(adapter = createCommonAdapter());
        recycler.addItemDecoration(new DividerDecoration(currentActivity, 0, 30, getResources().getColor(R.color.no_color)));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the clicked row from entities, which is the adapter's own list, so the
                // position indexes it directly.
                ModelOrder modelOrder = entities.get(position);
              OrderBusinessInDetailActivity.Companion.start(currentActivity,modelOrder.publish_at,modelOrder.total_price,modelOrder.total_num);
            }
        });
        adapter.setEmptyView(emptyView);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for the page after the current one, e.g. offset 2 becomes 3.
                body.offset++;
                loadOrder();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh goes back to page 1, which makes onNext replace the list instead of
                // appending.
                body.offset = 1;
                loadOrder();
            }
        });

    }

    private BaseQuickAdapter<ModelOrder, BaseViewHolder> createCommonAdapter() {
        return new BaseQuickAdapter<ModelOrder, BaseViewHolder>(R.layout.order_item_order_enterprise, entities) {
            @Override
            protected void convert(BaseViewHolder holder, ModelOrder model) {
                holder.setText(R.id.tvLeft, model.publish_at);
                // Both totals are formatted with %s, so they show in their string form, e.g. 订单数:3
                // and ¥12.50.
                holder.setText(R.id.tvRight, String.format("订单数:%s",model.total_num));
                holder.setText(R.id.tvPrice, String.format("¥%s", model.total_price));
                // The tip view in this item layout is hidden for every row of this list.
                holder.getView(R.id.tvTip).setVisibility(View.GONE);
            }

        };
    }


    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        // The company id must be set before loadOrder, since every later page request reuses this
        // body.
        body.setCompanyId(UserCenter.getInstance().getManagerCompanyId());
        loadOrder();
    }


    private void loadOrder() {
        HttpUtils.companyOfflineOrderList(body).subscribe(new ApiCallBack<ArrayList<ModelOrder>>(currentActivity) {

            @Override
            public void onNext(ArrayList<ModelOrder> result) {
                // Page 1 replaces the current rows and later pages are appended, so a refresh with
                // no results leaves the list empty and the empty view shows.
                if (body.offset == 1) {
                    entities.clear();
                }
                entities.addAll(result);
                adapter.notifyDataSetChanged();
                // Called on both success and failure, so the refresh layout's state is updated
                // whichever way the request ends.
                ViewUtils.setRefreshViewState(refreshLayout);
            }

            @Override
            protected void onError(AppException exception) {
                super.onError(exception);
                // A failed load-more gives its page back, so the next one asks for that page again
                // instead of skipping it.
                if (body.offset > 1) {
                    body.offset--;
                }
                ViewUtils.setRefreshViewState(refreshLayout);
            }
        });

    }


}
