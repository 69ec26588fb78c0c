/*
 * Lists balance log entries for a chosen company, page by page, with a filter panel and a company
 * picker. Every request uses the one shared BodyBalance: the filter OK button, pull-to-refresh,
 * load-more and company selection each change its fields and call loadBalance, which replaces the
 * list when offset is 1 and appends otherwise. loadDataByNetwork fetches the balance type names,
 * used for both the filter options and the row labels, then the company list, which picks the
 * company and starts the first load. A company picked in ChoiceCompanyActivity comes back through
 * onActivityResult, which reloads and posts a refresh event.
 */
package com.syterio.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.CommBottomDialog;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshBalance;
import com.syterio.android.business.controls.recycler.DividerDecoration;
import com.syterio.android.business.controls.view.EmptyView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.controls.view.BalanceView;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.main.network.body.BodyBalance;
import com.syterio.android.main.network.model.ModelBalance;
import com.syterio.android.main.network.model.ModelBalanceLog;
import com.syterio.android.network.ex.AppException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

public class BalanceActivity extends LonelyBaseActivity {
    /**
     * Passes no extras; the company is resolved after the list loads.
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, BalanceActivity.class);
        activity.startActivity(intent);
    }

    SmartRefreshLayout refreshLayout;
    RecyclerView recycler;
    TextView tvName, tvPrice;
    CommBottomDialog<ModelCompany> companyDialog;
    ArrayList<ModelCompany> modelCompanies = new ArrayList<>();

    BaseQuickAdapter<ModelBalanceLog, BaseViewHolder> adapter;
    EmptyView emptyView;
    ArrayList<ModelBalanceLog> entities = new ArrayList<>();
    /**
     * Maps a balance_type code to its display name, filled from the balanceType response; a row
     * whose type is not a key gets null as its label.
     */
    Map<String, String> balanceMap = new HashMap<>();

    BalanceView balanceView;
    /**
     * One mutable request shared by every load; offset is the page number, starting at 1.
     */
    BodyBalance body = new BodyBalance();

    /**
     * Wrapped in " (...)" when shown. With balance 12.5 and freeze 3, priceShow1 gives " (余额:12.5元
     * 结存:3元)"; priceShow0 has one %s, so String.format ignores the extra freeze argument.
     */
    String priceShow0 = "余额:%s元";
    String priceShow1 = "余额:%s元 结存:%s元";

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_balance, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("余额记录");
        refreshLayout = findViewById(R.id.refreshLayout);
        recycler = findViewById(R.id.recycler);
        balanceView = findViewById(R.id.balanceView);
        balanceView.setFragmentManager(getSupportFragmentManager());

        // The right title button opens or closes the filter panel.
        mTitleBarView.initRight("", R.mipmap.ic_balance_filter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                balanceView.toggle();
            }
        });

        emptyView = new EmptyView(currentActivity);
        emptyView.setEmptyTxt("暂无余额记录");

        balanceView.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                balanceView.toggle();

                // With no type chosen, the type keeps its previous value. A chosen id such as "3"
                // sets type 3; Integer.parseInt throws if the id is not numeric.
                if (balanceView.getChoiceBalance() != null) {
                    body.setType(Integer.parseInt(balanceView.getChoiceBalance().id));
                }
                body.setBdate(balanceView.getChoiceTimeStart());
                body.setEdate(balanceView.getChoiceTimeEnd());

                // Back to page 1 so loadBalance clears the old rows before showing the filtered
                // ones.
                body.offset = 1;
                loadBalance();
            }
        });

        tvName = findViewById(R.id.tvName);
        tvPrice = findViewById(R.id.tvPrice);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        recycler.setAdapter(adapter = createCommonAdapter());
        adapter.setEmptyView(emptyView);
        recycler.addItemDecoration(new DividerDecoration(currentActivity, 0,
                15, getResources().getColor(R.color.no_color)));

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more moves to the next page before the request, e.g. from 1 to 2, and the
                // response is appended.
                body.offset++;
                loadBalance();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                body.offset = 1;
                loadBalance();
            }
        });

        findViewById(R.id.llFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked company comes back in onActivityResult under the "entity" extra.
                ChoiceCompanyActivity.Companion.start(currentActivity);
            }
        });

    }


    private BaseQuickAdapter<ModelBalanceLog, BaseViewHolder> createCommonAdapter() {
        return new BaseQuickAdapter<ModelBalanceLog, BaseViewHolder>(R.layout.main_item_balance, entities) {

            @Override
            protected void convert(BaseViewHolder helper, final ModelBalanceLog item) {
                String balance_type = item.getBalance_type();
                // Codes below 100 get ic_balance_mu, a "+ ¥ " prefix and the title color; 100 and
                // above get ic_balance_add, "- ¥ " and red. For example "101" with amount 20 shows
                // "- ¥ 20". Non-numeric codes make parseInt throw.
                boolean isReduce = Integer.parseInt(balance_type) < 100;
                helper.setImageResource(R.id.img, isReduce ? R.mipmap.ic_balance_mu : R.mipmap.ic_balance_add);
                helper.setText(R.id.tvType, balanceMap.get(balance_type));
                helper.setText(R.id.tvPrice, String.format(isReduce ? "+ ¥ %s" : "- ¥ %s", item.getAction_balance()));
                helper.setTextColor(R.id.tvPrice, SkinCompatResources.getColor(currentActivity, isReduce ? R.color.color_common_title : R.color.color_red));

                helper.setText(R.id.tvOrderNum, String.format("订单编号:%s", item.getOrder_number()));
                helper.setText(R.id.tvOrderTime, item.getLogdate());
            }
        };
    }


    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();

        HttpUtils.balanceType().subscribe(new ApiCallBack<Object>(currentActivity) {

            @Override
            public void onNext(Object mMap) {
                // The response arrives as a generic object; turning it back into JSON and parsing
                // it as a JsonObject gives one key/value pair per type. For example key "5" with
                // name "X" becomes ModelBalance("5", "X") and balanceMap entry "5"→"X".
                String mJson = new Gson().toJson(mMap);
                // Cleared so a repeat load keeps no old names.
                balanceMap.clear();

                ArrayList<ModelBalance> modelBalances = new ArrayList<>();
                JsonObject mJsonObject = new JsonParser().parse(mJson).getAsJsonObject();
                for (String key : mJsonObject.keySet()) {

                    modelBalances.add(new ModelBalance(key, mJsonObject.get(key).getAsString()));
                    balanceMap.put(key, mJsonObject.get(key).getAsString());
                }

                balanceView.setBalances(modelBalances);
            }
        });


        // Default company before the list arrives; it stays in place when no stored choice
        // matches.
        body.setCompanyId(UserCenter.getInstance().getCompanyId());
        com.syterio.android.business.network.HttpUtils.companyList().subscribe(new ApiCallBack<ArrayList<ModelCompany>>(
                currentActivity) {

            @Override
            public void onNext(ArrayList<ModelCompany> mList) {
                modelCompanies = mList;

                if (modelCompanies.size() > 0) {

                    // Compared with each company_id. The loop does not break, so if several match,
                    // the last one sets the name, the price and the request's company id.
                    int chiceID = SPStaticUtils.getInt("ChoiceCompany");
                    boolean ishas = false;

                    for (ModelCompany item : modelCompanies) {
                        if (item.company_id == chiceID) {
                            ishas = true;
                            body.setCompanyId(item.getId_());

                            tvName.setText(item.getTxt());

                            tvPrice.setText(String.format(" (%s)", String.format((item.is_show_freeze == 0 ? priceShow0 : priceShow1), item.user_balance, item.user_freeze_balance)));


                        }
                    }

                    // Only the display falls back to the first company; the request keeps the
                    // UserCenter company id set above.
                    if (!ishas) {
                        ModelCompany item = modelCompanies.get(0);
                        tvName.setText(item.getTxt());
                        tvPrice.setText(String.format(" (%s)", String.format((item.is_show_freeze == 0 ? priceShow0 : priceShow1), item.user_balance, item.user_freeze_balance)));
                    }

                    // The first log load only starts when the list has companies; an empty list
                    // sends no log request.
                    loadBalance();
                }
            }
        });
    }


    private void loadBalance() {
        HttpUtils.balanceLog(body).subscribe(new ApiCallBack<ArrayList<ModelBalanceLog>>(
                currentActivity) {

            @Override
            public void onNext(ArrayList<ModelBalanceLog> mList) {
                // Page 1 replaces the rows; later pages append.
                if (body.offset == 1) {
                    entities.clear();
                }
                entities.addAll(mList);
                adapter.notifyDataSetChanged();
                // Called on both success and error so the refresh or load-more indicator stops
                // either way.
                ViewUtils.setRefreshViewState(refreshLayout);
            }


            @Override
            protected void onError(AppException mException) {
                super.onError(mException);
                ViewUtils.setRefreshViewState(refreshLayout);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Expects the picker to return a ModelCompany under "entity".
        if (resultCode == RESULT_OK) {
            ModelCompany item = (ModelCompany) data.getSerializableExtra("entity");

            tvName.setText(item.getTxt());

            tvPrice.setText(String.format(" (%s)", String.format((item.is_show_freeze == 0 ? priceShow0 : priceShow1), item.user_balance, item.user_freeze_balance)));
            // New company and page 1, so loadBalance replaces the previous company's rows.
            body.setCompanyId(item.getId_());
            body.offset = 1;
            loadBalance();

            //通知设置页面刷新余额
            EventBusUtils.post(new EventRefreshBalance(),true);
        }
    }


}
