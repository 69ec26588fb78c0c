/*
 * Shows one shop's ordering screen: a goods tab and a shop-info tab over a cart bar, with slide-in
 * panels for a dish and for the cart. The request arrives as a BodyBusinessMenu extra, which sets
 * the title, builds the two fragments and scopes every cart call by company, date and meal
 * section. Every cart change is sent to the server and then loadCart refetches the whole cart.
 * That refetch resets cartEntities, currentNum and totalPrice and pushes the list to the category
 * fragment, the badge, the cart panel and the dish panel. cartEdit reads modelBusiness, so
 * setModelBusiness must run before any add.
 */
package com.syterio.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.utils.UnreadMsgUtils;
import com.flyco.tablayout.widget.MsgView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.TabEntity;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.dialog.SimpleDialog;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventFinishActivity;
import com.syterio.android.business.controls.view.CommonFragmentPagerAdapter;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.body.BodyBusinessMenu;
import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.network.model.ModelCart;
import com.syterio.android.business.network.model.ModelCommodity;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.business.util.CalcUtils;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.controls.view.CartView;
import com.syterio.android.main.controls.view.MenuView;
import com.syterio.android.main.controls.view.QuantityView;
import com.syterio.android.main.fragment.BusinessCategoryFragment;
import com.syterio.android.main.fragment.BusinessInfoFragment;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.main.network.body.BodyCartAdd;
import com.syterio.android.main.network.body.BodyCartEdit;
import com.syterio.android.main.network.body.BodyCartEmpty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route string lets ARouter open this screen by path; actionStart is the direct Intent
 * alternative and uses the same "comm_key" extra.
 */
@Route(path = "/main/activity/BusinessActivity")
public class BusinessActivity extends LonelyBaseActivity implements View.OnClickListener {
    CommonTabLayout commonTabLayout;
    private ViewPager viewPager;
    private CommonFragmentPagerAdapter pagerAdapter;
    /**
     * fragments and tabEntities are parallel lists indexed by tab position, both filled in
     * initData in the order of titles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private String[] titles = {"商品", "商家信息"};
    MsgView msgNum;
    TextView tvTotalPrice;
    /**
     * Kept as a field so loadCart can push item counts into the goods list after each cart
     * refresh.
     */
    BusinessCategoryFragment categoryFragment;
    /**
     * Last cart snapshot from the server, replaced in full on every loadCart; onClick blocks
     * ordering while it is empty.
     */
    ArrayList<ModelCart> cartEntities = new ArrayList<>();
    BodyBusinessMenu bodyBusinessMenu;
    /**
     * Null until setModelBusiness is called; cartEdit dereferences limited, subsidyMoney and
     * mealType on add.
     */
    ModelBusiness modelBusiness;

    MenuView menuView;
    CartView cartView;
    View viewGray;

    //本地手动计算
    int currentNum = 0;
    /**
     * Rebuilt by setMsgNum as the sum of price times num; cartEdit adds one dish price to it to
     * project the new total.
     */
    double totalPrice = 0;

    public static void actionStart(Activity context, BodyBusinessMenu bodyBusinessMenu) {
        Intent intent = new Intent();
        intent.setClass(context, BusinessActivity.class);
        // The key must match the one initData reads; BodyBusinessMenu travels as a Serializable
        // extra.
        intent.putExtra("comm_key", bodyBusinessMenu);
        context.startActivity(intent);
    }

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_business, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("店铺名称");
        commonTabLayout = findViewById(R.id.commonTabLayout);
        viewPager = findViewById(R.id.container);
        // Registration is needed for onEventFinish and is undone in onDestroy.
        EventBusUtils.register(this);
        msgNum = findViewById(R.id.msgNum);
        findViewById(R.id.tvOrder).setOnClickListener(this);
        findViewById(R.id.llCart).setOnClickListener(this);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        menuView = findViewById(R.id.menuView);
        menuView.setActivity(this);
        cartView = findViewById(R.id.cartView);
        // The cart panel's clear control is routed to this.onClick, which handles R.id.llClear by
        // calling clearCart.
        cartView.setClearListener(this);
        // Plus and minus taps in the cart panel go through the same cartEdit path as the dish
        // panel; the type argument is passed along but cartEdit never reads it.
        cartView.setEditListener(new CartView.OnEditListener() {
            @Override
            public void editListener(boolean isPlus, int type, ModelCommodity commodity) {
                cartEdit(isPlus, type, commodity);
            }
        });
        viewGray = findViewById(R.id.viewGray);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Started without the extra, this is null and the next line throws.
        bodyBusinessMenu = (BodyBusinessMenu) getIntent().getSerializableExtra("comm_key");
        setActivityTitle(bodyBusinessMenu.title);
        //初始化tab选项
        fragments.clear();
        // One tab entry per title, with the same icon for both states; icons are hidden below
        // anyway.
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], R.mipmap.ic_business_icon, R.mipmap.ic_business_icon));
        }

        categoryFragment = BusinessCategoryFragment.getInstance(bodyBusinessMenu);
        fragments.add(categoryFragment);
        fragments.add(BusinessInfoFragment.getInstance(bodyBusinessMenu));

        pagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        commonTabLayout.setTabData(tabEntities);
        commonTabLayout.setIconVisible(false);
        commonTabLayout.setCurrentTab(0);
        // This listener and the page listener below keep the tab strip and the pager in step in
        // both directions.
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                commonTabLayout.setCurrentTab(position);
            }
        });

        // One listener serves both panels, so the gray overlay fades in when either opens and
        // fades out when either closes.
        MenuView.OnVisibilityListener onVisibilityListener = new MenuView.OnVisibilityListener() {
            @Override
            public void onChange(boolean visible) {
                Animation inAnim = new AlphaAnimation(0f, 1f);
                Animation outAnim = new AlphaAnimation(1f, 0f);
                inAnim.setDuration(500);
                outAnim.setDuration(500);

                inAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The overlay is made visible at the start of the fade-in so the fade can
                        // be seen.
                        viewGray.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                outAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding only at the end of the fade-out keeps the overlay on screen while
                        // it fades.
                        viewGray.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });

                viewGray.startAnimation(!visible ? outAnim : inAnim);
            }
        };

        menuView.setOnVisibilityListener(onVisibilityListener);
        cartView.setOnVisibilityListener(onVisibilityListener);

        // A tap on the overlay closes whichever panel is open, checking the dish panel first.
        viewGray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuView.getVisibility() == View.VISIBLE) {
                    menuView.hide();
                } else if (cartView.getVisibility() == View.VISIBLE) {
                    cartView.hide();
                }
            }
        });
    }

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        // The cart is fetched after the base load so the badge, total and panels start from server
        // state.
        loadCart();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvOrder) {
            if (cartEntities.size() == 0) {
                ConfirmDialog.show(currentActivity, "您的购物车没有餐品");
                return;
            }
            // The company balance comes from UserCenter, which onVisible refreshes, and is copied
            // into the request before the order screen reads it.
            bodyBusinessMenu.balance = UserCenter.getInstance().getCompanyBalance();
            Bundle bundle = new Bundle();
            bundle.putSerializable("comm_key", bodyBusinessMenu);
            bundle.putSerializable("modelBusiness", modelBusiness);
            ARouter.getInstance().build("/order/activity/OrderConfirmActivity")
                    .with(bundle).navigation();
        } else if (view.getId() == R.id.llCart) {
            // The cart panel opens or closes only when it holds items; an open dish panel is
            // closed either way.
            if (currentNum > 0) {
                cartView.toggle();
            }
            if (menuView.getVisibility() == View.VISIBLE) {
                menuView.hide();
            }
        } else if (view.getId() == R.id.llClear) {
            clearCart();
        }
    }

    /**
     * The quantity listener is rebound on every call, so changes apply to the commodity just
     * passed in; the count is forwarded as type, which cartEdit ignores.
     */
    public void toggleMenuView(final ModelCommodity modelCommodity) {
        menuView.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChange(boolean isAdd, int count) {
                cartEdit(isAdd, count, modelCommodity);
            }
        });
        menuView.toggle(modelCommodity);
    }

    /**
     * Adds or removes one unit of a dish on the server, then refetches the cart; only adds are
     * checked against limits, and a rejected add also refetches so the quantity widgets return to
     * server values.
     */
    public void cartEdit(final boolean isPlus, int type, final ModelCommodity commodity) {
        // limited 0 means no cap; with limited 3 and currentNum 3, an add is refused. currentNum
        // counts all items in the cart, not just this dish.
        if (isPlus && currentNum >= modelBusiness.limited && modelBusiness.limited != 0) {
            ConfirmDialog.show(currentActivity, "添加餐品失败", commodity.menu_name + " 已超过单品点餐数量", R.mipmap.ic_cart_add);
            loadCart();
            return;
        }

        // Example: totalPrice 20.00 and company_price "5.50" give 25.50. With subsidyMoney "25",
        // mealType 1 and userType other than 2, the add is refused.
        double projectedTotal =
                CalcUtils.add(totalPrice, CommUtils.parseDouble(commodity.company_price));
        if (isPlus && projectedTotal > CommUtils.parseDouble(modelBusiness.subsidyMoney)
                && modelBusiness.mealType == 1
                && bodyBusinessMenu.userType != 2) {
            ConfirmDialog.show(currentActivity, "添加餐品失败", "购物车内餐品总价已超过餐标", R.mipmap.ic_cart_add);
            loadCart();
            return;
        }
        //调用接口
        BodyCartAdd bodyCartAdd = new BodyCartAdd();
        bodyCartAdd.companyId = bodyBusinessMenu.companyId;
        bodyCartAdd.mealSection = bodyBusinessMenu.mealSection;
        bodyCartAdd.reserveDate = bodyBusinessMenu.reserveDate;
        bodyCartAdd.menuId = commodity.menu_id;
        // Each add call requests exactly one unit, whatever the widget's count.
        bodyCartAdd.num = 1;
        bodyCartAdd.cookId = commodity.id;

        // A removal is sent as an edit with type 2 and num 1, keyed by sCardId. Neither branch
        // changes local state; the refetch on success does.
        if (!isPlus) {
            BodyCartEdit bodyCartEdit = new BodyCartEdit();
            bodyCartEdit.menuId = commodity.menu_id;
            bodyCartEdit.num = 1;
            bodyCartEdit.sCartId = commodity.sCardId;
            bodyCartEdit.type = 2;
            HttpUtils.updateScart(bodyCartEdit).subscribe(new ApiCallBack<String>(currentActivity) {
                @Override
                public void onNext(String s) {
                    loadCart();
                }
            });
        } else {
            HttpUtils.addScMenu(bodyCartAdd).subscribe(new ApiCallBack<String>(currentActivity) {
                @Override
                public void onNext(String s) {
                    loadCart();
                }
            });
        }
    }

    //获取购物车
    private void loadCart() {
        // The response arrives as an untyped Object, so it is turned back into JSON and read as an
        // object whose values are each a list of cart items; all groups are flattened into one
        // list, whatever the key names are.
        com.syterio.android.business.network.HttpUtils.shoppingCart(bodyBusinessMenu.companyId, bodyBusinessMenu.reserveDate,
                bodyBusinessMenu.mealSection)
                .subscribe(new ApiCallBack<Object>(currentActivity) {
                    @Override
                    public void onNext(Object o) {
                        ArrayList<ModelCart> modelList = new ArrayList<>();
                        try {
                            Gson gson = new Gson();
                            String strJson = gson.toJson(o);
                            JsonParser parse = new JsonParser();
                            JsonObject object = parse.parse(strJson).getAsJsonObject();
                            Set<String> set = object.keySet();

                            for (String s : set) {
                                modelList.addAll(gson.fromJson(object.get(s), new TypeToken<ArrayList<ModelCart>>() {
                                }.getType()));
                            }
                        } catch (Throwable e) {
                            // On a parse failure the items gathered so far, possibly none, are
                            // still applied below, so the UI may show an empty or partial cart.
                            e.printStackTrace();
                        }

                        // The same list instance is cleared and refilled rather than replaced, so
                        // references from getCartEntities stay current.
                        cartEntities.clear();
                        cartEntities.addAll(modelList);

                        // The same list goes to the goods tab, the badge and total, the cart panel
                        // and the open dish panel.
                        categoryFragment.changeNum(modelList);
                        setMsgNum(modelList);
                        cartView.refreshData(modelList);
                        setMenuViewData(modelList);
                    }
                });
    }

    public ArrayList<ModelCart> getCartEntities() {
        // Returns the live field, not a copy; it changes on every loadCart.
        return cartEntities;
    }

    /**
     * 刷新菜单选order数量
     */
    private void setMenuViewData(ArrayList<ModelCart> modelList) {
        // Nothing to update when the dish panel holds no commodity.
        ModelCommodity modelCommodity = menuView.getModelCommodity();
        if (modelCommodity == null) {
            return;
        }

        boolean isExist = false;
        for (ModelCart modelCart : modelList) {
            // The shown dish takes the cart quantity of the entry with the same menu_id; if
            // several match, the last one wins.
            if (modelCart.menu_id == modelCommodity.menu_id) {
                modelCommodity.num = modelCart.num;
                menuView.refresh(modelCommodity);
                isExist = true;
            }
        }

        // A dish no longer in the cart is shown with quantity 0.
        if (!isExist) {
            modelCommodity.num = 0;
            menuView.refresh(modelCommodity);
        }
    }

    /**
     * 清空购物车数据
     */
    private void clearCart() {
        // The server cart is emptied only after the user confirms; the success dialog's button
        // toggles the cart panel, closing it if open, and then refetches.
        SimpleDialog.showDialog(currentActivity, "", "确定清空购物车吗?", "取消", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确定清空
                BodyCartEmpty bodyCartEmpty = new BodyCartEmpty();
                bodyCartEmpty.companyId = bodyBusinessMenu.companyId;
                bodyCartEmpty.mealSection = bodyBusinessMenu.mealSection;
                bodyCartEmpty.reserveDate = bodyBusinessMenu.reserveDate;
                HttpUtils.emptyScart(bodyCartEmpty).subscribe(new ApiCallBack<String>(currentActivity) {
                    @Override
                    public void onNext(String s) {
                        ConfirmDialog.show(currentActivity, "清理成功", R.mipmap.ic_confirm_6,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cartView.toggle();
                                        loadCart();
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * 购物车餐数和总价手动计算
     */
    private void setMsgNum(ArrayList<ModelCart> modelList) {
        // Counters are reset before summing, because each call rebuilds them from the full list.
        currentNum = 0;
        totalPrice = 0;
        for (ModelCart model : modelList) {
            currentNum += model.num;
            // Example: items priced "12.5" with num 2 and "3" with num 1 give currentNum 3 and
            // totalPrice 28.0, shown as "¥28.00".
            totalPrice += CalcUtils.multiply(CommUtils.parseDouble(model.price),
                    (double) model.num);
        }
        UnreadMsgUtils.show(msgNum, currentNum);

        DecimalFormat format = new DecimalFormat("0.00");
        try {
            tvTotalPrice.setText(String.format("¥%s", format.format(totalPrice)));
        } catch (Exception e) {
            // On a formatting error the text falls back to a zero amount.
            tvTotalPrice.setText(String.format("¥%s", 0.00d));
        }

        // The badge is hidden when the cart is empty.
        if (currentNum > 0) {
            msgNum.setVisibility(View.VISIBLE);
        } else {
            msgNum.setVisibility(View.GONE);
        }
    }

    public void setModelBusiness(ModelBusiness modelBusiness) {
        // cartEdit and the order button rely on this value, so it must be set before either is
        // used.
        this.modelBusiness = modelBusiness;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFinish(EventFinishActivity eventFinishActivity) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no event reaches a destroyed activity.
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Each time the base class calls onVisible, the company balance is refetched and stored in
        // UserCenter, so the order button reads a current figure.
        com.syterio.android.business.network.HttpUtils.baseInfo(UserCenter.getInstance().getCompanyId()).subscribe(new ApiCallBack<ModelUser>(currentActivity) {
            @Override
            public void onNext(ModelUser modelUser) {
                UserCenter.getInstance().setCompanyBalance(modelUser.user_balance);
            }
        });
    }
}
