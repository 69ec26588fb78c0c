/*
 * Builds a home screen that picks a company, a reservation date and a meal section, then lists the
 * restaurants offered for that combination. Loading runs as a chain: loadDataByNetwork calls
 * loadBaseData (banners and companies), whose company callback runs loadReserveDate (announcement
 * and dates), whose date callback runs loadMeal (meal sections and the picker dialog), which ends
 * in loadBusiness (restaurant list). Each step starts inside the previous step's onNext, so
 * companyId, reserveDate and mealSection are set before the next request reads them. The
 * shared-preference keys ChoiceCompany, HomeReserveDate and HomeMeal carry the user's last choices
 * across reloads.
 */
package com.syterio.android.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syterio.android.business.baseproject.LonelyBaseFragment;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshBalance;
import com.syterio.android.business.controls.recycler.DividerDecoration;
import com.syterio.android.business.controls.view.EmptyView;
import com.syterio.android.business.controls.view.ScrollTextView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.body.BodyBusinessMenu;
import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.business.util.GlideUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.activity.BusinessActivity;
import com.syterio.android.main.activity.ChoiceCompanyActivity;
import com.syterio.android.main.controls.CardTransformer;
import com.syterio.android.main.controls.LonelyBanner;
import com.syterio.android.main.controls.dialog.ChoiceMealDialog;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.main.network.model.ModelAnnouncement;
import com.syterio.android.main.network.model.ModelBanner;
import com.syterio.android.main.network.model.ModelMealSection;
import com.syterio.android.network.ex.AppException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class HomeFragment extends LonelyBaseFragment implements
        View.OnClickListener {
    SmartRefreshLayout refreshLayout;
    RecyclerView recycler;
    LinearLayout llCompany, llHorn;
    LinearLayout llMealTime;
    LonelyBanner banner;
    TextView tvCompany, tvMealTime;
    ScrollTextView tvHorn;
    EmptyView empty;
    BaseQuickAdapter<ModelBusiness, BaseViewHolder> adapter;
    /**
     * Restaurant rows shown by the adapter; the adapter holds this same list, so code changes it
     * in place and then calls notifyDataSetChanged.
     */
    ArrayList<ModelBusiness> entities = new ArrayList<>();
    /**
     * Dates from the last reserveDate response, handed to ChoiceMealDialog as its date options.
     */
    ArrayList<String> reserveDateEntities = new ArrayList<>();

    int currentPage = 1;
    /**
     * companyId, reserveDate and mealSection form the query for businessList and the body passed
     * to BusinessActivity; reserveDate is "" until a date list arrives.
     */
    int companyId = 0;
    String reserveDate = "";
    int mealSection = 0;

    /**
     * Index in reserveDateEntities of the chosen date, passed to the dialog; -1 means no date in
     * the list matched today or the saved date.
     */
    int lastChoiceDate = -1;

    ModelCompany modelCompany;

    /**
     * Stays null until meal sections load, and is set back to null when there are no dates or meal
     * loading fails, so a tap on llMealTime then does nothing.
     */
    ChoiceMealDialog mealDialog;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View containView) {
        refreshLayout = containView.findViewById(R.id.refreshLayout);
        recycler = containView.findViewById(R.id.recycler);
        llCompany = containView.findViewById(R.id.llCompany);
        llMealTime = containView.findViewById(R.id.llMealTime);
        banner = containView.findViewById(R.id.banner);
        tvCompany = containView.findViewById(R.id.tvCompany);
        tvMealTime = containView.findViewById(R.id.tvMealTime);
        tvHorn = containView.findViewById(R.id.tvHorn);
        llHorn = containView.findViewById(R.id.llHorn);

        empty = new EmptyView(currentActivity);

        // The banner shows only when the stored ShowBanner int equals 1; any other value hides it.
        boolean bShow = SPUtils.getInstance().getInt("ShowBanner") == 1 ? true : false;
        banner.setVisibility(bShow ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void initData() {
        empty.setEmptyTxt("暂无餐厅");
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerDecoration mItemDecoration = new DividerDecoration(getContext(),
                0, SizeUtils.dp2px(10), getResources().getColor(R.color.no_color));
        // Clears decorations left from an earlier initData call on the same RecyclerView before
        // adding the spacer, so gaps do not stack.
        for (int i = 0; i < recycler.getItemDecorationCount(); i++) {
            recycler.removeItemDecorationAt(i);
        }
        recycler.addItemDecoration(mItemDecoration);
        recycler.setAdapter(adapter = createCommonAdapter());
        adapter.setEmptyView(empty);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ModelBusiness model = entities.get(position);
                // Builds the menu request from the current selection plus the balance stored in
                // UserCenter, so the menu opens for the same company, date and meal the list was
                // loaded for.
                BodyBusinessMenu body = new BodyBusinessMenu(model.business_name, companyId,
                        reserveDate, mealSection, model.business_id, UserCenter.getInstance().getCompanyBalance(),modelCompany.user_type);
                BusinessActivity.actionStart(getActivity(), body);
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Empties the list at once so stale restaurants are not shown while the reload
                // chain runs.
                entities.clear();
                adapter.notifyDataSetChanged();
                loadDataByNetwork();
                loadBaseData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }
        });
        // Only pull-to-refresh is used, which is why onLoadMore has no body.
        refreshLayout.setEnableLoadMore(false); //禁用上拉加载

        llCompany.setOnClickListener(this);
        llMealTime.setOnClickListener(this);

        banner.setImageLoader(new ImageLoaderInterface< View>() {
            @Override
            public void displayImage(Context context, Object path, View view) {
                ImageView image = view.findViewById(R.id.img);
                // The banner passes each ModelBanner element as the path argument, so it is cast
                // back to read imgurl.
                GlideUtils.loadImage(context, ((ModelBanner) path).imgurl, image);

            }

            @Override
            public View createImageView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.main_item_banner, null);
            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        });
        banner.getViewPager().setPageMargin(18);//设置pager的pagerItem的margin（注意不是ViewPager的Margin）
        banner.getViewPager().setOffscreenPageLimit(3);//设置viewPager的缓存页面数
        banner.setDelayTime(5000);//设置轮播时间
        banner.setPageTransformer(true, new CardTransformer());//设置viewpager的动画
    }

    private BaseQuickAdapter<ModelBusiness, BaseViewHolder> createCommonAdapter() {
        // Binds one row per ModelBusiness, showing logo, name and info.
        return adapter = new BaseQuickAdapter<ModelBusiness, BaseViewHolder>(R.layout.main_item_business, entities) {
            @Override
            protected void convert(BaseViewHolder helper, ModelBusiness item) {
                //加载网络图片
                GlideUtils.loadRoundImage(getContext(), item.business_logo, (ImageView) helper.getView(R.id.img));
                helper.setText(R.id.tvName, item.business_name);
                helper.setText(R.id.tvDesc, item.business_info);
            }
        };
    }

    @Override
    protected void loadDataByNetwork() {
        // Runs the base class's load first, then the banner and company chain, and then sets the
        // base class flag isReloadOnVisible.
        super.loadDataByNetwork();
        log("reserveDate 5555  " + reserveDate);

        loadBaseData();
        isReloadOnVisible = true;

    }

    private void loadBaseData() {
        HttpUtils.banner("2").
                subscribe(new ApiCallBack<ArrayList<ModelBanner>>(getContext()) {
                    @Override
                    public void onNext(ArrayList<ModelBanner> data) {
                        // update swaps in the new banner list and start begins auto-play with it.
                        banner.update(data);
                        banner.start();
                    }
                });
        com.syterio.android.business.network.HttpUtils.companyList().
                subscribe(new ApiCallBack<ArrayList<ModelCompany>>(getContext()) {
                    @Override
                    public void onNext(ArrayList<ModelCompany> data) {
                        // Picks the company whose id was saved under ChoiceCompany; the loop keeps
                        // the last match, and an id that is missing or not found leaves
                        // choiceIndex at -1.
                        int choiceId = SPStaticUtils.getInt("ChoiceCompany");
                        int choiceIndex = -1;
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).company_id == choiceId) {
                                choiceIndex = i;
                            }
                        }

                        // Falls back to the first company when the saved one is absent; with an
                        // empty list nothing is updated and the date and meal chain does not
                        // start.
                        ModelCompany modelCompany = null;
                        if (data.size() > choiceIndex && choiceIndex != -1) {
                            modelCompany = data.get(choiceIndex);
                        } else if (data.size() > 0) {
                            modelCompany = data.get(0);
                        }
                        if (modelCompany != null) {
                            log("modelCompany = " + modelCompany.toString());
                            // UserCenter is filled before the balance event is posted so that
                            // subscribers read the new company's balance.
                            UserCenter.getInstance().updateCompanyId(modelCompany.company_id);
                            UserCenter.getInstance().setCompanyUserType(modelCompany.user_type);
                            UserCenter.getInstance().setCompanyBalance(modelCompany.user_balance);
                            loadReserveDate(modelCompany);
                            EventBusUtils.post(new EventRefreshBalance(), true);
                            // loadReserveDate has already copied the company id into the companyId
                            // field, so this stores the company just chosen.
                            SPStaticUtils.put("ChoiceCompany",companyId);

                        }

                    }
                });
    }

    private void loadReserveDate(ModelCompany data) {

        // Resets the date selection so the date callback below chooses afresh for the new company
        // and its empty-string check can detect that no date matched.
        companyId = data.company_id;
        reserveDate = "";
        lastChoiceDate = -1;

        // Kept for the row click, which reads user_type from it.
        HomeFragment.this.modelCompany = data;
        tvCompany.setText(data.company_name);
        // The announcement request is sent with this device's push registration id.
        String jpushId = JPushInterface.getRegistrationID(currentActivity);
        HttpUtils.announcement(companyId, jpushId).
                subscribe(new ApiCallBack<ArrayList<ModelAnnouncement>>(getContext()) {
                    @Override
                    public void onNext(ArrayList<ModelAnnouncement> data) {
                        // Only the first announcement is shown; with none, a placeholder text is
                        // shown, and the strip is made visible either way.
                        if (data.size() > 0) {
                            tvHorn.setText(data.get(0).content);
                            llHorn.setVisibility(View.VISIBLE);
                        } else {
                            tvHorn.setText("暂无公告");
                            llHorn.setVisibility(View.VISIBLE);
                        }
                    }
                });

        HttpUtils.reserveDate(companyId).
                subscribe(new ApiCallBack<ArrayList<String>>(getContext()) {
                    @Override
                    public void onNext(ArrayList<String> strings) {
                        // Chooses the date in this order: today if present, then the date saved
                        // under HomeReserveDate if present (it overrides today), else the first
                        // date. For dates A, B, C where B is today and C was saved, reserveDate
                        // becomes C and lastChoiceDate becomes 2.
                        if (strings.size() > 0) {
                            //1：默认展示今天
                            //2：SP存储的时间段内容
                            String nowStr = TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd"));
                            String lastDate = SPStaticUtils.getString("HomeReserveDate");
                            log("lastDate 1231  " + lastDate);
                            // Refills the shared date list in place so the dialog built later sees
                            // the current company's dates.
                            reserveDateEntities.clear();
                            reserveDateEntities.addAll(strings);

                            int todayIndex = 0;
                            for (String day : strings) {
                                if (StringUtils.equals(day, nowStr)) {
                                    lastChoiceDate = todayIndex;
                                    reserveDate = day;
                                    break;
                                }
                                todayIndex++;
                            }

                            int lastDateIndex = 0;
                            for (String day : strings) {
                                if (StringUtils.equals(day, lastDate)) {
                                    lastChoiceDate = lastDateIndex;
                                    reserveDate = day;
                                    break;
                                }
                                lastDateIndex++;
                            }
                            if (StringUtils.isTrimEmpty(reserveDate)) {
                                reserveDate = strings.get(0);
                                log("reserveDate strings.get(0)  " + strings.get(0));
                            }
                            // Saves the chosen date at once so a later reload picks the same date
                            // while it is still offered.
                            SPStaticUtils.put("HomeReserveDate", reserveDate);
                            log("reserveDate 2  " + reserveDate);

                            loadMeal();
                        } else {
                            // No dates means no meals can be chosen, so the label, list and dialog
                            // are cleared.
                            tvMealTime.setText("");
                            entities.clear();
                            adapter.notifyDataSetChanged();
                            mealDialog = null;
                        }
                    }
                });
    }


    private void loadMeal() {
        // Meal sections come back as a JSON object mapping a numeric id key to a meal name; the
        // Object result is turned into JSON text and parsed again to read those keys.
        HttpUtils.companyMealSection(companyId, reserveDate).
                subscribe(new ApiCallBack<Object>(getContext()) {
                    @Override
                    public void onNext(Object data) {
                        try {
                            String jsonStr = new Gson().toJson(data);
                            JsonObject jsonObj = new JsonParser().parse(jsonStr).getAsJsonObject();
                            // This local meal-section list hides the restaurant field of the same
                            // name inside the try block; the catch block below clears the field.
                            ArrayList<ModelMealSection> entities = new ArrayList<>();
                            Set<String> keys = jsonObj.keySet();
                            if (keys.size() > 0) {
                                for (String key : keys) {
                                    // A non-numeric key makes parseInt throw, which ends in the
                                    // same reset as an empty object.
                                    entities.add(new ModelMealSection(Integer.parseInt(key), jsonObj.get(key).getAsString()));
                                }
                            } else {
                                // An empty object is sent to the catch block so the screen is
                                // cleared like on a parse failure.
                                throw new RuntimeException();
                            }

                            // 升序
                            Collections.sort(entities, new Comparator<ModelMealSection>() {
                                @Override
                                public int compare(ModelMealSection v1, ModelMealSection v2) {
                                    // Sorts by ascending id, except that id 3 always sorts last;
                                    // ids 3, 1, 2 come out as 1, 2, 3 and ids 3, 2, 4 as 2, 4, 3.
                                    int resultPre = v1.id > v2.id ? 1 : -1;
                                    int result = 0;
                                    if (v1.id == 3) {
                                        result = 1;   //晚餐放在列表最后
                                    } else if (v2.id == 3) {
                                        result = -1;  //晚餐放在列表最后
                                    } else {
                                        result = resultPre;
                                    }
                                    return result;
                                }
                            });

                            // Looks up the meal id saved under HomeMeal in the sorted list;
                            // choiceMealIndex stays -1 when that meal is not offered for this
                            // date.
                            int choiceMeal = SPStaticUtils.getInt("HomeMeal");
                            int choiceMealIndex = -1;
                            for (int i = 0; i < entities.size(); i++) {
                                if (choiceMeal == entities.get(i).id) {
                                    choiceMealIndex = i;
                                }
                            }
                            //校验上次选择的餐段是否仍然存在
                            if (choiceMealIndex != -1) {
                                mealSection = choiceMeal;
                                tvMealTime.setText(String.format("%s   %s", reserveDate, CommUtils.getMealShowStr(mealSection)));
                            } else {
                                // The fallback takes the first key in the response's key order,
                                // not the first entry of the sorted list.
                                mealSection = Integer.parseInt(keys.iterator().next());
                                tvMealTime.setText(String.format("%s   %s", reserveDate, CommUtils.getMealShowStr(mealSection)));
                            }

                            // The dialog gets the date list, the sorted meals and the indexes
                            // chosen above so it can open with the current date and meal selected.
                            mealDialog = new ChoiceMealDialog(currentActivity,
                                    reserveDateEntities, entities, lastChoiceDate, choiceMealIndex,companyId,new ChoiceMealDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(String reserveDate, int choiceMeal, ModelMealSection item) {
                                    // A null item means no meal was picked, and the current
                                    // selection is kept.
                                    if (item != null) {
                                        HomeFragment.this.reserveDate = reserveDate;
                                        HomeFragment.this.mealSection = item.id;
                                        tvMealTime.setText(String.format("%s   %s", HomeFragment.this.reserveDate, item.meal));
                                        loadBusiness();
                                        // Both choices are saved so the next reload restores this
                                        // date and meal if they are still offered.
                                        SPStaticUtils.put("HomeMeal", mealSection);
                                        SPStaticUtils.put("HomeReserveDate", HomeFragment.this.reserveDate);
                                    }
                                }
                            });
                            loadBusiness();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            tvMealTime.setText("");
                            entities.clear();
                            adapter.notifyDataSetChanged();
                            mealDialog = null;
                            ViewUtils.setRefreshViewState(refreshLayout);
                        }

                    }
                });
    }

    private void loadBusiness() {
        log("loadBusiness reserveDate 22   " + reserveDate);
        // Replaces the list with the restaurants for the current company, date and meal; the
        // refresh indicator is ended on both success and error so a pull-to-refresh does not keep
        // spinning.
        com.syterio.android.business.network.HttpUtils.businessList(companyId, reserveDate, mealSection).
                subscribe(new ApiCallBack<ArrayList<ModelBusiness>>(getContext()) {
                    @Override
                    public void onNext(ArrayList<ModelBusiness> data) {
                        entities.clear();
                        entities.addAll(data);
                        adapter.notifyDataSetChanged();
                        ViewUtils.setRefreshViewState(refreshLayout);
                    }

                    @Override
                    protected void onError(AppException e) {
                        super.onError(e);
                        ViewUtils.setRefreshViewState(refreshLayout);
                    }
                });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llCompany) {
            // Opens the company picker; the chosen company is read back from ChoiceCompany on the
            // next loadBaseData.
            ChoiceCompanyActivity.Companion.start(this);
        } else if (v.getId() == R.id.llMealTime) {
            if (mealDialog != null) {
                mealDialog.show();
            }
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // Refreshes the user record in UserCenter each time the fragment becomes visible.
        HttpUtils.baseInfo().
                subscribe(new ApiCallBack<ModelUser>(getContext()) {
                    @Override
                    public void onNext(ModelUser data) {
                        UserCenter.getInstance().userInfoUpdate(data);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result is only logged here; the company list is reloaded through the normal
        // loading chain.
        if (resultCode == Activity.RESULT_OK) {
            log("1111");
        }
    }
}
