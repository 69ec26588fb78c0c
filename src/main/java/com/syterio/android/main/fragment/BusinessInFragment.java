/*
 * Shows the in-store dining tab: a pull-to-refresh list of businesses for the selected company,
 * with each business's distance measured from the device's last location fix. Loading starts in
 * loadDataByNetwork, which starts the location client and fetches the company list. Both the
 * location callback and the company callback lead into loadBusiness, which needs a positive
 * companyId and sends lanLng. Each successful load refills entities, reschedules a one-minute
 * reload through the shared handler and runnable, and stops the location client. Picking another
 * company in ChoiceCompanyActivity comes back through onActivityResult and reloads the list.
 */
package com.syterio.android.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syterio.android.business.baseproject.LonelyBaseFragment;
import com.syterio.android.business.center.DataCenter;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.CommBottomDialog;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshBalance;
import com.syterio.android.business.controls.recycler.DividerDecoration;
import com.syterio.android.business.controls.view.EmptyView;
import com.syterio.android.business.controls.view.TitleBar;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.HttpUtils;
import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.business.util.GlideUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.activity.BusinessInMapActivity;
import com.syterio.android.main.activity.BusinessInPaymentActivity;
import com.syterio.android.main.activity.BusinessInSearchActivity;
import com.syterio.android.main.activity.ChoiceCompanyActivity;
import com.syterio.android.main.activity.LocationDetailActivity;
import com.syterio.android.network.ex.AppException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class BusinessInFragment extends LonelyBaseFragment implements View.OnClickListener {


    ImageView imgSearch;

    ImageView imgMap;

    RecyclerView recycler;

    SmartRefreshLayout refreshLayout;

    /**
     * Each adapter item is one business's group: a list of ModelBusiness entries. The first entry
     * supplies the shared name, logo, address and open state, and every entry gives one meal
     * period in the inner grid.
     */
    BaseQuickAdapter<ArrayList<ModelBusiness>, BaseViewHolder> adapter;

    /**
     * Backing list shared by reference with the adapter. It is cleared and refilled in place, so
     * the adapter sees new data without being recreated.
     */
    ArrayList<ArrayList<ModelBusiness>> entities = new ArrayList<>();

    TitleBar titleBar;

    TextView tvCompany;

    /**
     * Starts at 0, so loadBusiness does nothing until an id comes from UserCenter, the company
     * list or the picker.
     */
    int companyId = 0;

    double companBalance = 0.0;

    CommBottomDialog<ModelCompany> companyDialog;

    /**
     * Reload task built in initData. It is always removed before being posted again, so at most
     * one delayed reload waits on handler.
     */
    Runnable runnable = null;

    EmptyView empty;

    Handler handler = new Handler();

    /**
     * Reload interval: 1000 * 60 = 60000 ms, one minute.
     */
    long delayedTime = 1000 * 60;

    /**
     * Latest fix, null until the first location callback. The adapter measures distances from it,
     * and the company callback loads only once it is set.
     */
    LatLng myLocation;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_bussiness_in;
    }

    @Override
    protected void initView(View rootView) {

        titleBar = rootView.findViewById(R.id.titleBar);
        titleBar.leftIcon.setVisibility(View.GONE);
        titleBar.initCenterTitle("到店消费");

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recycler = rootView.findViewById(R.id.recycler);
        imgMap = rootView.findViewById(R.id.imgMap);
        imgSearch = rootView.findViewById(R.id.imgSearch);
        tvCompany = rootView.findViewById(R.id.tvCompany);
        tvCompany.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        imgMap.setOnClickListener(this);

        // Created here, but its text is set in initData and replaced with the unsupported-company
        // message when a load fails.
        empty = new EmptyView(currentActivity);

        // Created once per view. The listener registered below is reused by every start and stop
        // cycle in loadDataByNetwork, the refresh listener and loadBusiness.
        mLocationClient = new LocationClient(currentActivity.getApplicationContext());
        // 声明LocationClient类
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                log("location:  "+location.getLongitude()+","+location.getLatitude());
                log("locationClient receive" + location.getLongitude());
                myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                // The fix is kept in the local field for distance labels and also stored in
                // DataCenter.
                DataCenter.getInstance(currentActivity).setCurrentLocation(myLocation);
                // Longitude comes first, as the API takes it ("经度,纬度").
                lanLng = location.getLongitude() + "," + location.getLatitude();
                // Dismisses the progress shown by loadDataByNetwork, then loads. If no company id
                // is known yet, loadBusiness returns early, and the company callback does the load
                // once it has a company.
                dismissProgressDialog();
                loadBusiness();
            }
        });
    }

    @Override
    protected void initData() {

        empty.setEmptyTxt("还没有支持到店消费的餐厅");

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter = createCommonAdapter());
        adapter.setEmptyView(empty);
        recycler.addItemDecoration(new DividerDecoration(getActivity(), 0, 30, getResources().getColor(R.color.no_color)));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadBusiness stops the client after a successful load, so a pull restarts it for
                // a fresh fix. loadBusiness also runs at once with the previous lanLng, so the
                // list can load twice: now, and again when the new fix arrives.
                if (!mLocationClient.isStarted()) {
                    mLocationClient.start();
                    log("locationClient start");
                }
                loadBusiness();
            }
        });
        refreshLayout.setEnableLoadMore(false);

        // Runs the same load as a pull. loadBusiness posts it after each success, so the list
        // refreshes every delayedTime for as long as loads succeed.
        runnable = new Runnable() {
            @Override
            public void run() {
                loadBusiness();
            }
        };
    }

    /**
     * Assigns the adapter field as well as returning it; initData assigns the result again.
     */
    private BaseQuickAdapter<ArrayList<ModelBusiness>, BaseViewHolder> createCommonAdapter() {
        return adapter = new BaseQuickAdapter<ArrayList<ModelBusiness>, BaseViewHolder>(R.layout.main_item_business_in, entities) {


            @Override
            protected void convert(BaseViewHolder helper, ArrayList<ModelBusiness> list) {
                // The group's first entry supplies the row-level details, so every group must hold
                // at least one entry.
                ModelBusiness modelBusiness = list.get(0);

                LinearLayout llItem = helper.getView(R.id.llItem);

                GlideUtils.loadImage(currentActivity, modelBusiness.business_logo, (ImageView) helper.getView(R.id.img));
                helper.setText(R.id.tvName, modelBusiness.business_name);
                helper.setText(R.id.tvAddress, modelBusiness.business_address);
                helper.setText(R.id.tvDesc, modelBusiness.business_info);

                // Distance label built from the business's bd09 coordinates and myLocation, which
                // is still null before the first fix.
                helper.setText(R.id.tvDistance, CommUtils.getShowLocationDistance(modelBusiness.bd09_business_lnglat, myLocation));

                // The collection badge shows only when is_collect equals 1.
                helper.setVisible(R.id.imgCollection, modelBusiness.is_collect == 1);

                RecyclerView recyclerItem = helper.getView(R.id.recyclerItem);

                recyclerItem.setHasFixedSize(true);
                // Two-column inner grid with one cell per entry. A new layout manager and adapter
                // are set on every bind, because a reused holder may now show a different group.
                recyclerItem.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                recyclerItem.setAdapter(new BaseQuickAdapter<ModelBusiness, BaseViewHolder>(R.layout.main_item_business_in_row, list) {
                    @Override
                    protected void convert(BaseViewHolder helper, ModelBusiness modelBusiness) {
                        helper.setBackgroundRes(R.id.tvLeft, CommUtils.getMealShowBg(modelBusiness.offline_meal_type));
                        // Both times are cut to their first five characters, so each must have at
                        // least five. For example, 10:30:00 and 14:00:00 show as 10:30-14:00.
                        helper.setText(R.id.tvRight, String.format("%s-%s", modelBusiness.start_time.substring(0, 5), modelBusiness.end_time.substring(0, 5)));
                    }
                });

                // forward touches on the inner list to the row so the row click still works
                recyclerItem.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returns whatever the row's own handler returns, so the inner list
                        // consumes a touch only when the row does.
                        return llItem.onTouchEvent(motionEvent);
                    }
                });

                // Becomes true if any entry in the group reports isHours. Once it is true the loop
                // no longer changes it, so the result is the OR over all entries.
                boolean isHours = false;
                for (ModelBusiness entity : list) {
                    if(!isHours){
                        isHours = entity.isHours();
                    }
                }

                ImageView imgRight = helper.getView(R.id.imgRight);
                ImageView imgIcon = helper.getView(R.id.imgIcon);
                TextView tvStatus = helper.getView(R.id.tvStatus);
                View viewLine = helper.getView(R.id.view);

                // Three display states. Open with some period within hours shows the arrow and the
                // normal icon. Open with no period within hours shows the gray icon, divider and
                // one status text. Not open shows the gray icon, divider and the other status
                // text.
                if (modelBusiness.isOpen()) {
                    if (isHours) {
                        imgRight.setVisibility(View.VISIBLE);
                        tvStatus.setVisibility(View.GONE);
                        viewLine.setVisibility(View.GONE);
                        imgIcon.setImageResource(R.mipmap.ic_order_business);
                    } else {
                        imgRight.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.VISIBLE);
                        imgIcon.setImageResource(R.mipmap.ic_order_business_gray);
                        helper.setText(R.id.tvStatus, "未到营业时间");
                    }
                } else {
                    imgRight.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                    imgIcon.setImageResource(R.mipmap.ic_order_business_gray);
                    helper.setText(R.id.tvStatus, "今日休息");
                }


                // Effectively-final copy of the flag, so the anonymous listener can capture it.
                boolean isHoursF = isHours;
                helper.setOnClickListener(R.id.llLocation, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Location details open only for a business that is open and has a period
                        // within hours, the same condition that shows the arrow above.
                        if (modelBusiness.isOpen() && isHoursF) {
                            LocationDetailActivity.Companion.start(currentActivity,modelBusiness);
                        }
                    }
                });

                llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isHours = false;
                        // Recomputes the flag from entities at the holder's current adapter
                        // position rather than from the bound list, so it acts on whichever group
                        // now sits at that position.
                        ArrayList<ModelBusiness> rowEntities = entities.get(helper.getAdapterPosition());
                        for (ModelBusiness entity : rowEntities) {
                            if(!isHours){
                                isHours = entity.isHours();
                            }
                        }
                        ModelBusiness entity = entities.get(helper.getAdapterPosition()).get(0);
                        if (entity.isOpen() && isHours) {
                            // Passes the companyId current at click time along with the group's
                            // first entry.
                            BusinessInPaymentActivity.actionStart(getActivity(), entity.business_id, companyId, entity);
                        }
                    }
                });
            }
        };
    }


    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();

        // Only warns with a toast; loading goes ahead even without the location service or
        // permission.
        checkLoc();

        showProgressDialog();

        // An already started client is stopped and started again, so the listener receives a new
        // fix, and that fix reloads the list with fresh coordinates.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
            log("locationClient start");
        } else {
            mLocationClient.stop();
            mLocationClient.start();
        }
        // Seeded from UserCenter so the location callback can load even before the company list
        // returns.
        companyId = UserCenter.getInstance().getCompanyId();
        HttpUtils.companyList().subscribe(new ApiCallBack<ArrayList<ModelCompany>>(getContext()) {
            @Override
            public void onNext(ArrayList<ModelCompany> companies) {
                // The saved choice from the last successful company load. If no company matches
                // it, index stays -1.
                int choiceId = SPStaticUtils.getInt("ChoiceCompany");

                int index = -1;
                // Keeps the last match, so if ids repeat, the later company wins.
                for (int i = 0; i < companies.size(); i++) {
                    if(companies.get(i).company_id==choiceId){
                        index = i;
                    }
                }

                // Falls back to the first company when the saved id is not found. With an empty
                // list, modelCompany keeps its earlier value, which is null on the first load.
                if(companies.size()>index && index != -1){
                    modelCompany = companies.get(index);
                }else if(companies.size()>0){
                    modelCompany = companies.get(0);
                }


                if (modelCompany != null) {
                    tvCompany.setText(modelCompany.getTxt());
                    companyId = modelCompany.company_id;
                    // Loads only when a fix already exists. Otherwise the location callback
                    // performs the load once the fix arrives.
                    if (myLocation != null) {
                        loadBusiness();
                    }
                    // Posts a refresh-balance event on the event bus for the newly chosen company.
                    EventBusUtils.post(new EventRefreshBalance(), true);
                    // This saves the id of the company shown.
                    SPStaticUtils.put("ChoiceCompany",companyId);
                }
                dismissProgressDialog();
            }

            @Override
            protected void onError(AppException e) {
                super.onError(e);
                dismissProgressDialog();
            }
        });
        isReloadOnVisible = true;
        log("loadDataByNetwork");
    }

    /**
     * Checks the system location switch first and the fine-location permission only when the
     * switch is on, so at most one toast shows.
     */
    private void checkLoc() {
        boolean locServiceEnabled = CommUtils.isLocServiceEnable(currentActivity);
        if(locServiceEnabled){
            boolean granted = PermissionUtils.isGranted( Manifest.permission.ACCESS_FINE_LOCATION);
            log("granted="+granted);
            if(!granted){
                ToastUtils.showShort("定位失败,定位功能未授权");
            }
        }else{
            ToastUtils.showShort("请打开系统定位功能");
        }
    }

    private void loadBusiness() {
        // Does nothing until a company id is known (UserCenter gives -1 before the home tab has
        // picked one). lanLng is empty before the first fix.
        if(companyId<=0){
            return;
        }
        // lanLng is sent as longitude,latitude. The response is a list of groups, one per business
        // row.
        com.syterio.android.main.network.HttpUtils.offlineBusinessListByGsp(companyId, lanLng).subscribe(new ApiCallBack<ArrayList<ArrayList<ModelBusiness>>>(getContext()) {
            @Override
            public void onNext(ArrayList<ArrayList<ModelBusiness>> listData) {
                entities.clear();
                entities.addAll(listData);
                adapter.notifyDataSetChanged();
                ViewUtils.setRefreshViewState(refreshLayout);
                // One pending reload at a time: the fix and the company list both load at start.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, delayedTime);

                // The map and search buttons show only after a successful load and are hidden
                // again when a load fails.
                imgMap.setVisibility(View.VISIBLE);
                imgSearch.setVisibility(View.VISIBLE);

                // Stops location once data has arrived. A pull or the next network load starts it
                // again.
                if (mLocationClient != null && mLocationClient.isStarted()) {
                    mLocationClient.stop();
                }
                dismissProgressDialog();
            }

            @Override
            protected void onError(AppException ex) {
                super.onError(ex);
                ViewUtils.setRefreshViewState(refreshLayout);
                // On failure the pending reload is removed, so automatic refresh stops until a
                // later success posts it again.
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                // Emptying the list makes the empty view appear, now showing the
                // unsupported-company text.
                entities.clear();
                adapter.notifyDataSetChanged();
                empty.setEmptyTxt("当前企业不支持到店消费");
                imgMap.setVisibility(View.INVISIBLE);
                imgSearch.setVisibility(View.INVISIBLE);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Last company picked from the list. It is kept across loads, so an empty company list leaves
     * it unchanged.
     */
    ModelCompany modelCompany = null;
    public LocationClient mLocationClient = null;
    /**
     * Coordinates as longitude,latitude text. Empty until the first fix, and sent empty by any
     * load that runs before then.
     */
    String lanLng = "";

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvCompany) {
            // Started with this fragment, so the chosen company comes back through
            // onActivityResult.
            ChoiceCompanyActivity.Companion.start(this);
        } else if (view.getId() == R.id.imgSearch) {
            BusinessInSearchActivity.Companion.start(currentActivity);
        } else if (view.getId() == R.id.imgMap) {
            BusinessInMapActivity.Companion.start(currentActivity);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending reload so it cannot fire after the fragment is destroyed.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
            log("locationClient stop");
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            log("onHiddenChanged show");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries a company in the entity extra. The new id is not saved under
        // ChoiceCompany here, so the next network load still prefers the stored choice.
        if (resultCode == Activity.RESULT_OK) {
            ModelCompany item = (ModelCompany) data.getSerializableExtra("entity");
            tvCompany.setText(item.getTxt());
            companyId = item.company_id;
            loadBusiness();
        }
    }

}
