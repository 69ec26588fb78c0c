/*
 * Shows a business's menu as two linked lists: categories on the left, and commodities on the
 * right grouped under sticky category headers. The request parameters arrive as a serialized
 * BodyBusinessMenu argument. Loading first fetches a hot-seller list and then the full menu,
 * appending to the shared modelCategories, modelCommodities and rightHeaderPosition lists before
 * both adapters are refreshed. Tapping a category scrolls the right list to that category's
 * recorded start, and scrolling the right list onto a new header highlights the matching category.
 * Quantity changes and commodity taps go to the hosting BusinessActivity, and changeNum copies
 * cart quantities back onto the commodities.
 */
package com.syterio.android.main.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.syterio.android.business.baseproject.LonelyBaseFragment;
import com.syterio.android.business.controls.recycler.DividerDecoration;
import com.syterio.android.business.controls.recycler.NormalDecoration;
import com.syterio.android.business.controls.view.CountDownTextView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.body.BodyBusinessMenu;
import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.network.model.ModelCart;
import com.syterio.android.business.network.model.ModelCommodity;
import com.syterio.android.business.util.GlideUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.activity.BusinessActivity;
import com.syterio.android.main.controls.view.QuantityView;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.main.network.model.ModelCategory;
import com.syterio.android.main.network.model.ModelCommoditySection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BusinessCategoryFragment extends LonelyBaseFragment implements View.OnClickListener {
    RecyclerView recycler;
    RecyclerView recyclerRight;
    /**
     * Countdown banner, shown only when createData finds the span between the business's etime and
     * now under fifteen minutes.
     */
    CountDownTextView cdt;
    /**
     * Index of the highlighted row in the left list; both the left click handler and the right
     * list's header-change listener update it.
     */
    int leftItemPosition = 0;
    ArrayList<Integer> rightHeaderPosition = new ArrayList<Integer>();//集合里保存的是右侧每个菜品分类的第一个位置
    /**
     * Backing list of the left adapter, mutated in place by the load callbacks, so the adapter
     * must be notified after each change.
     */
    ArrayList<ModelCategory> modelCategories = new ArrayList<>();
    /**
     * Backing list of the right adapter; a position in it is also a position in
     * rightHeaderPosition's coordinate space and in the sticky header decoration.
     */
    ArrayList<ModelCommoditySection> modelCommodities = new ArrayList<>();
    BaseQuickAdapter<ModelCategory, BaseViewHolder> adapterLeft;
    BaseQuickAdapter<ModelCommoditySection, BaseViewHolder> adapterRight;
    LinearLayoutManager layoutRight;
    /**
     * Request parameters read back from the arguments in loadIntent; loadDataByNetwork
     * dereferences it for every request.
     */
    BodyBusinessMenu bodyBusinessMenu;
    ModelBusiness modelBusiness;
    BusinessActivity businessActivity;
    /**
     * Header tag last handled by the header-change listener, so repeated callbacks for the same
     * section do not redraw the left list; starting empty lets the first real header through.
     */
    String lastHeader = "";
    // 右侧列表中已添加的菜品数量，用于记录每个分类的起始位置
    int sectionCount = 0;

    /**
     * Packs the request parameters under "comm_key", the same key loadIntent reads, so they
     * survive fragment recreation.
     */
    public static BusinessCategoryFragment getInstance(BodyBusinessMenu bodyBusinessMenu) {
        BusinessCategoryFragment fragment = new BusinessCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("comm_key", bodyBusinessMenu);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.main_fragment_bussiness_category;
    }

    @Override
    protected void initView(View rootView) {
        recycler= rootView.findViewById(R.id.recycler);
        recyclerRight= rootView.findViewById(R.id.recyclerRight);
        cdt=rootView.findViewById(R.id.cdt);

        // Cached host activity; cart edits, commodity taps and business info are all routed
        // through it, so this fragment only works inside BusinessActivity.
        businessActivity=(BusinessActivity)getActivity();
    }

    @Override
    protected void loadIntent() {
        super.loadIntent();
        // Without arguments bodyBusinessMenu stays null.
        if(getArguments()!=null)
            bodyBusinessMenu= (BodyBusinessMenu) getArguments().getSerializable("comm_key");
    }

    @Override
    protected void initData() {
        initLeft();
        initRight();
    }

    private void initLeft() {
        recycler.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(manager);
        recycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recycler.addItemDecoration(new DividerDecoration(currentActivity, 0
                , 2, getResources().getColor(R.color.color_common_bg)));

        adapterLeft = new BaseQuickAdapter<ModelCategory, BaseViewHolder>(R.layout.main_item_category, modelCategories) {
            @Override
            protected void convert(BaseViewHolder helper,ModelCategory category) {
                helper.setText(R.id.tvCategory, category.name);
                TextView tvCategory=helper.getView(R.id.tvCategory);
                // The selected row shows its indicator view in bold black, and every other row is
                // hidden and plain gray; each bind redraws from leftItemPosition, so a full notify
                // is enough to move the highlight.
                if(helper.getLayoutPosition()==leftItemPosition){
                    helper.setVisible(R.id.view,true);
                    tvCategory.setTextColor(currentActivity.getResources().getColor(R.color.color_black));
                    tvCategory.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else{
                    helper.setVisible(R.id.view,false);
                    tvCategory.setTextColor(currentActivity.getResources().getColor(R.color.color_common_gray));
                    tvCategory.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        };

        recycler.setAdapter(adapterLeft);
        adapterLeft .setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Row i of the left list maps to rightHeaderPosition.get(i), so both lists must be
                // appended in the same order: hot list first, then menuCategory keys matched
                // against menuList keys.
                leftItemPosition=i;
                adapterLeft.notifyDataSetChanged();
                if(layoutRight!=null){
                    // Offset 0 puts the category's first commodity at the top; the sticky header
                    // decoration then reports the new section and re-syncs the left highlight.
                    layoutRight.scrollToPositionWithOffset(rightHeaderPosition.get(i),0);
                }
            }
        });
    }

    private void initRight() {
        recyclerRight.setHasFixedSize(true);
        layoutRight = new LinearLayoutManager(getContext());
        recyclerRight.setLayoutManager(layoutRight);
        recyclerRight.addItemDecoration(new DividerDecoration(currentActivity, 0
                , SizeUtils.dp2px(10), getResources().getColor(R.color.color_common_bg)));

        adapterRight = new BaseQuickAdapter<ModelCommoditySection, BaseViewHolder>(R.layout.main_item_commodity,
                modelCommodities) {
            @Override
            protected void convert(BaseViewHolder helper, ModelCommoditySection section) {
                ModelCommodity commodity = section.t;
                helper.setText(R.id.tvCategory, commodity.menu_name)
                        .setText(R.id.tvPrice, String.format("¥%s", commodity.company_price));
                ImageView imgView = helper.getView(R.id.img);
                GlideUtils.loadRoundImage(BusinessCategoryFragment.this.getContext(), commodity.menu_image, imgView);
                QuantityView qv=helper.getView(R.id.qv);
                qv.setQuantity(commodity.num);
                // Views are recycled, so each bind sets a listener bound to the section being
                // shown; the add flag and new count go to the activity, which owns the cart.
                qv.setChangeListener(new QuantityView.OnQuantityChangeListener() {
                    @Override
                    public void onQuantityChange(boolean add, int num) {
                        businessActivity.cartEdit(add,num,section.t);
                    }
                });
                TextView tvDesc = helper.getView(R.id.tvDesc);
                // An empty or whitespace-only description collapses the view with GONE so the row
                // takes no space for it.
                if (!StringUtils.isTrimEmpty(commodity.menu_describe)){
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.setText(commodity.menu_describe);
                }else
                    tvDesc.setVisibility(View.GONE);
            }
        };
        recyclerRight.setAdapter(adapterRight);
        adapterRight.setHeaderViewAsFlow(true);
        adapterRight.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // The click position indexes modelCommodities directly.
                ModelCommodity modelCommodity=modelCommodities.get(i).t;
                businessActivity.toggleMenuView(modelCommodity);
            }
        });

        // Header names come from each section's header string, so consecutive sections with the
        // same text form one sticky group.
        NormalDecoration decoration = new NormalDecoration() {
            @Override
            public String getHeaderName(int pos) {
                return modelCommodities.get(pos).header;
            }
        };
        // 右侧滚动到新的分类时同步左侧选中项
        decoration.setOnHeaderChangeListener(new NormalDecoration.OnHeaderChangeListener() {
            @Override
            public void headerChange(String tag) {
                Log.d("AAAA","headerChange: "+tag);
                // The decoration can report the same tag on many scroll frames; skipping repeats
                // avoids a full left-list redraw each time.
                if(StringUtils.equals(lastHeader,tag))
                    return;
                int index=0;
                // Matches the header text against category names; if several categories share a
                // name the last one wins, and with no match the highlight stays where it was.
                for(ModelCategory category:modelCategories){
                    if(StringUtils.equals(category.name,tag)){
                        leftItemPosition=index;
                    }
                    index++;
                }
                adapterLeft.notifyDataSetChanged();
                lastHeader=tag;
            }
        });
        decoration.setOnDecorationHeadDraw(new NormalDecoration.OnDecorationHeadDraw() {
            @Override
            public View getHeaderView(int pos) {
                //get header layout
                View itemView = LayoutInflater.from(currentActivity).inflate(R.layout.main_item_commodity_header, null);
                ImageView img = itemView.findViewById(R.id.img);
                //set data
                ViewUtils.setText(itemView, R.id.tvTitle, modelCommodities.get(pos).header);
                // Only the hot-seller group shows the extra image.
                if(StringUtils.equals("热销榜",modelCommodities.get(pos).header))
                    img.setVisibility(View.VISIBLE);
                else img.setVisibility(View.GONE);
                return itemView;
            }
        });
        recyclerRight.addItemDecoration(decoration);
    }

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        // The full menu is requested only after the hot list arrives, so hot sections come first
        // and sectionCount already counts them before createData assigns category start positions.
        HttpUtils.businessMenuHot(bodyBusinessMenu.companyId,
                bodyBusinessMenu.reserveDate,
                bodyBusinessMenu.mealSection,
                bodyBusinessMenu.businessId).subscribe(new ApiCallBack<Object>(getContext()) {
            @Override
            public void onNext(Object o) {
                // The response arrives as a generic Object, so it is serialized back to JSON and
                // re-read as a typed list; a parse failure leaves the list null.
                Gson gson = new Gson();
                String json = gson.toJson(o);
                List<ModelCommodity> commoditieList = null;
                try {
                    commoditieList = gson.fromJson(json, new TypeToken<ArrayList<ModelCommodity>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A hot section occupies the top of the right list, so it gets start position 0
                // and a synthetic category; the category is added only when there is at least one
                // hot item.
                if(commoditieList!=null&&commoditieList.size()>0){
                    rightHeaderPosition.add(0);
                    modelCategories.add(new ModelCategory("999","热销榜"));
                    for (ModelCommodity commodity : commoditieList) {
                        ModelCommoditySection section = new ModelCommoditySection(commodity);
                        section.setHeader("热销榜");
                        modelCommodities.add(section);
                        sectionCount++;
                    }
                }else {
                    // With no hot items the full menu starts at position 0.
                    sectionCount=0;
                }
                // Nested inside the first callback so the full menu always follows the hot list;
                // this ordering is what keeps category indexes aligned with rightHeaderPosition.
                HttpUtils.businessMenuList(bodyBusinessMenu.companyId,
                        bodyBusinessMenu.reserveDate,
                        bodyBusinessMenu.mealSection,
                        bodyBusinessMenu.businessId)
                        .subscribe(new ApiCallBack<Object>(BusinessCategoryFragment.this.getContext()) {
                            @Override
                            public void onNext(Object o) {
                                String json = new Gson().toJson(o);
                                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                                System.out.println();
                                createData(jsonObject);
                                // After the menu is built, the activity's current cart is applied
                                // so counts show on first display.
                                changeNum(businessActivity.getCartEntities());
                            }
                        });
            }
        });
    }

    public void changeNum(ArrayList<ModelCart> cartEntities){
        // The activity's first cart can arrive before this page has its view; the menu's own
        // load applies the cart then.
        if (adapterRight == null)
            return;
        // Every count is reset to 0 first, so items removed from the cart go back to zero instead
        // of keeping a stale number.
        for (ModelCommoditySection modelCommoditySection : modelCommodities) {
            modelCommoditySection.t.num=0;
            // Linear scan per commodity; if two cart entries share a menu_id, the later one's num
            // and id win.
            for(ModelCart entity:cartEntities){
                if(entity.menu_id== modelCommoditySection.t.menu_id){
                    modelCommoditySection.t.num=entity.num;
                    modelCommoditySection.t.sCardId=entity.id;
                }
            }
        }
        // Only the right list shows quantities, so the left adapter is not refreshed.
        adapterRight.notifyDataSetChanged();
    }

    private void createData(JsonObject jsonObject) {
        try {
            Gson gson=new Gson();
            // Each key/value pair becomes a category whose name is the value; these names are what
            // headerChange compares against section headers.
            JsonObject menuCategory = jsonObject.getAsJsonObject("menuCategory");
            Set<String> menuCategoryKesys = menuCategory.keySet();
            for (String p : menuCategoryKesys) {
                modelCategories.add(new ModelCategory(p,menuCategory.get(p).getAsString()));
            }

            // The parsed business info is handed to the activity before the countdown check uses
            // its etime.
            modelBusiness = gson.fromJson(jsonObject.getAsJsonObject("businessInfo"), ModelBusiness.class);
            businessActivity.setModelBusiness(modelBusiness);

            //对比时间
            SimpleDateFormat formatNormal = new SimpleDateFormat("HH:mm:ss");
            String nowTime = TimeUtils.getNowString(formatNormal);
            // Both times are plain HH:mm:ss, so only the time of day is compared.
            long etime = TimeUtils.getTimeSpan(modelBusiness.etime,nowTime,formatNormal,TimeConstants.MSEC);
            // 15*60*1000 is 900000 ms. For example, a span of 600000 ms shows the banner and
            // counts down from 600 seconds; when it finishes the banner hides itself.
            if(etime<15*60*1000){
                cdt.setVisibility(View.VISIBLE);
                cdt.setNormalText("还有00:00结单,请尽快点餐")
                        .setCountDownText("还有", "结单,请尽快点餐").setCloseKeepCountDown(false)
                        .setCountDownClickable(false).setShowFormatTime(true)
                        .setIntervalUnit(TimeUnit.SECONDS)
                        .setOnCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
                            @Override
                            public void onFinish() {
                                cdt.setVisibility(View.GONE);
                            }
                        })
                        .startCountDown(etime/1000);
            }else cdt.setVisibility(View.GONE);

            // menuList is walked by its own key order; each key holds a JSON array of commodities,
            // and each item's category_name becomes its sticky header.
            JsonObject menuList = jsonObject.getAsJsonObject("menuList");
            Set<String> menuListKesys = menuList.keySet();
            for (String p : menuListKesys) {
                List<ModelCommodity> commoditieList = gson.fromJson(menuList.getAsJsonArray(p), new TypeToken<ArrayList<ModelCommodity>>() {
                }.getType());
                int index=0;
                // Every category records its start index; one with an empty array gets the start
                // of the next category.
                rightHeaderPosition.add(sectionCount);
                // Example with three hot items: sectionCount starts at 3, and categories of 2, 0
                // and 4 items record starts 3, 5 and 5, leaving sectionCount at 9.
                for (ModelCommodity commodity : commoditieList) {
                    index++;
                    sectionCount++;
                    ModelCommoditySection section=new ModelCommoditySection(commodity);
                    section.setHeader(commodity.category_name);
                    modelCommodities.add(section);
                }
            }
        } catch (Exception e) {
            // Any parse failure stops the remaining categories, but the notifies below still run,
            // so whatever was appended so far is shown.
            e.printStackTrace();
        }

        adapterLeft.notifyDataSetChanged();
        adapterRight.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }
}
