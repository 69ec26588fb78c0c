/*
 * Paged employee list for the manager's company. The request object `body` holds the company id,
 * the name filter and the page number in offset. Pull-to-refresh sets the page to 1, and load-more
 * increments it; both then call loadUser. loadUser treats page 1 as a replacement of the list and
 * later pages as appends. The adapter and the item-click handler share the same `entities` list.
 * Each time the screen becomes visible, loadDataByNetwork resets the filter and reloads from page
 * 1. Tapping a row opens the edit screen, and the title-bar icons open search or add.
 */
package com.syterio.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.recycler.DividerDecoration;
import com.syterio.android.business.controls.view.EmptyView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.main.network.body.BodyPersonnel;
import com.syterio.android.network.ex.AppException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

public class PersonnelManagerActivity extends LonelyBaseActivity implements View.OnClickListener {
    SmartRefreshLayout refreshLayout;
    RecyclerView recycler;
    EmptyView emptyView;

    BaseQuickAdapter<ModelUser, BaseViewHolder> adapter;
    public static void actionStart(Activity mActivity) {
        mActivity.startActivity(new Intent(mActivity, PersonnelManagerActivity.class));
    }

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_personnel_manager, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("员工管理");
        refreshLayout = findViewById(R.id.refreshLayout);
        recycler = findViewById(R.id.recycler);
        // The adapter shows this view whenever `entities` is empty, so "暂无员工" also appears after a
        // reload that returns no rows.
        emptyView = new EmptyView(currentActivity);
        View rightView = LayoutInflater.from(currentActivity).inflate(R.layout.main_layout_personnal_right_title, null);
        mTitleBarView.initRightCustom(rightView);
        rightView.findViewById(R.id.imgSearch).setOnClickListener(this);
        rightView.findViewById(R.id.imgAdd).setOnClickListener(this);
    }

    /**
     * The adapter is built on this exact list instance. Changes must go through this list,
     * followed by a notify call, or the rows and click positions drift apart.
     */
    ArrayList<ModelUser> entities = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        emptyView.setEmptyTxt("暂无员工");
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        recycler.setAdapter(adapter = createCommonAdapter());
        recycler.addItemDecoration(new DividerDecoration(currentActivity, LinearLayout.HORIZONTAL, 15, getResources().getColor(R.color.no_color)));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes `entities` directly. This is valid because the adapter
                // displays that same list.
                PersonnelEditActivity.Companion.start(currentActivity,entities.get(position));
            }
        });
        adapter.setEmptyView(emptyView);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // offset counts pages starting at 1, not items. After a refresh it is 1, and one
                // load-more makes it 2.
                body.offset++;
                loadUser();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                body.offset = 1;
                loadUser();
            }
        });

    }

    private BaseQuickAdapter<ModelUser, BaseViewHolder> createCommonAdapter() {
        return new BaseQuickAdapter<ModelUser, BaseViewHolder>(R.layout.main_item_personnal, entities) {
            @Override
            protected void convert(BaseViewHolder helper, ModelUser item) {
                helper.setText(R.id.tvName, item.name);
                helper.getView(R.id.llEmail).setVisibility(StringUtils.isTrimEmpty(item.email) ? View.GONE : View.VISIBLE);
                helper.getView(R.id.llPhone).setVisibility(StringUtils.isTrimEmpty(item.phone) ? View.GONE : View.VISIBLE);
                helper.setText(R.id.tvEmail, "邮箱:" + item.email);
                helper.setText(R.id.tvPhone, "手机:" + item.phone);
                // A user_status of 0 shows both the overlay view and the "tvNo" label; any other
                // status hides both.
                boolean isNo = item.user_status == 0;
                helper.getView(R.id.view).setVisibility(isNo ? View.VISIBLE : View.GONE);
                helper.setVisible(R.id.tvNo, isNo);
            }
        };
    }

    /**
     * One request object is shared by refresh, load-more and reload. Each of them changes offset
     * before calling loadUser, so the request always carries the latest page.
     */
    BodyPersonnel body = new BodyPersonnel();

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        body.setCompanyId(UserCenter.getInstance().getManagerCompanyId());
        body.setName("");
        // Every (re)load starts again from page 1, which replaces the list.
        body.offset = 1;
        loadUser();
    }

    private void loadUser() {
        HttpUtils.userList(body).subscribe(new ApiCallBack<ArrayList<ModelUser>>(currentActivity) {
            @Override
            public void onNext(ArrayList<ModelUser> ret) {
                // Page 1 replaces the list and later pages append to it. For example, a refresh
                // returning 10 users followed by one load-more returning 10 leaves 20 rows.
                if (body.offset == 1) {
                    entities.clear();
                }
                entities.addAll(ret);
                adapter.notifyDataSetChanged();
                // This is called on success and on error alike, so the refresh layout is updated
                // whether or not the request succeeds.
                ViewUtils.setRefreshViewState(refreshLayout);
            }

            @Override
            protected void onError(AppException ex) {
                super.onError(ex);
                ViewUtils.setRefreshViewState(refreshLayout);
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgAdd) {//添加
            // Passing null means the add screen opens without an existing user.
            PersonnelAddActivity.Companion.start(currentActivity, null);
        } else if (view.getId() == R.id.imgSearch) {
            PersonnelSearchActivity.Companion.start(currentActivity);
        }
    }

    /**
     * Returning from the add, edit or search screens therefore reloads page 1, and any extra pages
     * loaded earlier are dropped.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        loadDataByNetwork();
    }
}
