/*
 * Hosts five order lists in a ViewPager driven by a sliding tab strip, one OrderAllFragment per
 * order status, with tab titles paired by position to the fragments. It registers with the event
 * bus once its views are bound and unregisters on destroy. In between it receives sticky
 * unread-count events that set or clear the badge on one tab.
 */
package com.syterio.android.order.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.flyco.tablayout.SlidingTabLayout;
import com.syterio.android.business.AppConstants;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshOrdrUnread;
import com.syterio.android.business.controls.view.CommonFragmentTitlePagerAdapter;
import com.syterio.android.order.R;
import com.syterio.android.order.fragment.OrderAllFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的订单
 */
@Route(path = "/order/activity/OrderActivity")
public class OrderActivity extends LonelyBaseActivity {


    SlidingTabLayout tabLayout;
    ViewPager vp;

    /**
     * The pager adapter reads titles and fragments together by index, so both lists must keep the
     * same length and order.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();
    CommonFragmentTitlePagerAdapter adapter;

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_order, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("订单列表");
        tabLayout = findViewById(R.id.tabLayout);
        vp = findViewById(R.id.vp);
        EventBusUtils.register(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titles.clear();
        titles.add("全部");
        titles.add("未支付");
        titles.add("已支付");
        titles.add("已完成");
        titles.add("已取消 ");
        // Each fragment is built for the status whose title sits at the same index: 0 all, 1
        // waitPay, 2 paid, 3 completed, 4 cancel.
        fragments.add(OrderAllFragment.getInstance(AppConstants.OrderStatus.all));
        fragments.add(OrderAllFragment.getInstance(AppConstants.OrderStatus.waitPay));
        fragments.add(OrderAllFragment.getInstance(AppConstants.OrderStatus.paid));
        fragments.add(OrderAllFragment.getInstance(AppConstants.OrderStatus.completed));
        fragments.add(OrderAllFragment.getInstance(AppConstants.OrderStatus.cancel));
        adapter = new CommonFragmentTitlePagerAdapter(getSupportFragmentManager(), titles, fragments);
        vp.setAdapter(adapter);
        tabLayout.setViewPager(vp);
        // Adjusts where the badge sits on the tab at index 3, the completed tab.
        tabLayout.setMsgMargin(3, 0, 10);

    }


    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();

    }

    /**
     * Being sticky, a count posted before this activity registered still arrives on registration;
     * the event is then removed so it is not delivered again. A count of zero hides the badge on
     * the event's tab index and any other count shows it, e.g. index 1 with count 2 shows 2 on the
     * unpaid tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventRefreshUnread(EventRefreshOrdrUnread event) {
        EventBusUtils.removeStickyEvent(event.getClass());
        int count = event.getCount();
        if (count == 0) {
            tabLayout.hideMsg(event.getIndex());
        } else {
            tabLayout.showMsg(event.getIndex(), count);
        }
    }

}
