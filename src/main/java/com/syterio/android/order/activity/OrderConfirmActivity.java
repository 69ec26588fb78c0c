/*
 * Shows the order confirmation screen for one company menu. The parameters come from the injected
 * bodyBusinessMenu, and three requests go out together: cart totals, cart items and delivery
 * addresses. The cart totals response is kept in modelAction and drives setMealType, which
 * switches the payment rows and the pay button for meal type "1", "2" or "3". setSelfPay returns
 * early and submitOrder skips its over-limit check until modelAction arrives. Tapping pay builds a
 * BodyConfirm from the menu fields, chosen address, publish day, balance checkbox and saved
 * tableware preference. Either result path posts EventFinishActivity and finishes this screen.
 */
package com.syterio.android.order.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.syterio.android.business.AppConstants;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.CommBottomDialog;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventFinishActivity;
import com.syterio.android.business.controls.recycler.NormalDecoration;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.body.BodyBusinessMenu;
import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.network.model.ModelCart;
import com.syterio.android.business.util.CalcUtils;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.network.ex.AppException;
import com.syterio.android.order.R;
import com.syterio.android.order.controls.dialog.TablewareDialog;
import com.syterio.android.order.network.HttpUtils;
import com.syterio.android.order.network.body.BodyAction;
import com.syterio.android.order.network.body.BodyConfirm;
import com.syterio.android.order.network.model.ModelAction;
import com.syterio.android.order.network.model.ModelAddress;
import com.syterio.android.order.network.model.ModelOrderCreate;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;

@Route(path = "/order/activity/OrderConfirmActivity")
public class OrderConfirmActivity extends LonelyBaseActivity implements View.OnClickListener {

    RecyclerView recycler;
    BaseQuickAdapter<ModelCart, BaseViewHolder> adapter;
    /**
     * The adapter is built over this same list, and the header decoration indexes it by position,
     * so loadCart refills it in place rather than replacing the reference.
     */
    ArrayList<ModelCart> entities = new ArrayList<>();

    TextView tvAddress;
    ImageView imgMeals, imgDestine;
    LinearLayout llSubsidy, llCompanyPay, llNeedPay, llBalance, llTableware;
    CheckBox cbManager;
    TextView tvSubsidy, tvTableware, tvRemainingBalance, tvPay;
    @Autowired(name = "comm_key")
    BodyBusinessMenu bodyBusinessMenu;
    @Autowired(name = "modelBusiness")
    ModelBusiness modelBusiness;

    CommBottomDialog<ModelAddress> addressDialog;
    /**
     * Stays -1 with an empty detail until loadAddress receives at least one address; submitOrder
     * sends whatever these hold at that moment.
     */
    int choiceAddress = -1;
    String choiceAddressDetail = "";
    int choiceConceited = -1;
    /**
     * Filled from the cart totals publish day and sent as the order time.
     */
    String choiceDate = "";
    ModelAction modelAction;
    /**
     * Holds the amount still to pay online, written by the meal type "2" branch and by setSelfPay.
     */
    double payPrice = 0;
    String orderUnpay = "立即下单 - Pay";
    /**
     * Read once when the activity object is constructed and never refreshed here; setSelfPay
     * deducts it, while the balance label shows bodyBusinessMenu.balance instead.
     */
    double balance = UserCenter.getInstance().getCompanyBalance();

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_order_confirm, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("下单");
        recycler = findViewById(R.id.recycler);
        tvAddress = findViewById(R.id.tvAddress);
        tvAddress.setOnClickListener(this);
        // tvPay also serves as the pay button; setMealType and setSelfPay rewrite its label and
        // background after data loads.
        findViewById(R.id.tvPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOrder();
            }
        });

        llCompanyPay = findViewById(R.id.llCompanyPay);
        llSubsidy = findViewById(R.id.llSubsidy);
        llNeedPay = findViewById(R.id.llNeedPay);
        llBalance = findViewById(R.id.llBalance);
        tvSubsidy = findViewById(R.id.tvSubsidy);
        llTableware = findViewById(R.id.llTableware);
        tvTableware = findViewById(R.id.tvTableware);
        tvRemainingBalance = findViewById(R.id.tvRemainingBalance);
        tvPay = findViewById(R.id.tvPay);
        imgMeals = findViewById(R.id.imgMeals);
        imgDestine = findViewById(R.id.imgDestine);

        cbManager = findViewById(R.id.cbManager);
        // Every check change recomputes the payable amount, so ticking deducts the company balance
        // and unticking restores the full real price.
        cbManager.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setSelfPay();
            }
        });


        // These listeners only change the label; submitOrder reads the tableware choice from the
        // "Tableware" preference, not from this text.
        llTableware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TablewareDialog.show(currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvTableware.setText("需要餐具");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvTableware.setText("无需餐具");
                    }
                });
            }
        });
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        adapter = createCommonAdapter();
        recycler.setAdapter(adapter);

        // Header names come from each row's business_name at the same position in entities, so
        // entities and the adapter data must remain one list.
        NormalDecoration normalDecoration = new NormalDecoration() {
            @Override
            public String getHeaderName(int pos) {
                return entities.get(pos).business_name;
            }
        };
        normalDecoration.setOnDecorationHeadDraw(new NormalDecoration.OnDecorationHeadDraw() {
            @Override
            public View getHeaderView(int pos) {
                View headView = LayoutInflater.from(currentActivity).inflate(R.layout.order_item_order_confirm_header, null);
                // The divider above a header is hidden only for position 0, so no line is drawn
                // above the first group.
                headView.findViewById(R.id.lineTop).setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
                ViewUtils.setText(headView, R.id.tvTitle, entities.get(pos).business_name);
                return headView;
            }
        });
        recycler.addItemDecoration(normalDecoration);
    }

    /**
     * 根据餐次类型处理UI显示
     */
    private void setMealType() {
        // Both amounts are first shown from the raw totals; the branches below may hide the rows
        // or overwrite the company figure.
        ViewUtils.setText(currentActivity, R.id.tvCompanyPay, String.format("¥%s", modelAction.getTotalSubsidy()));
        ViewUtils.setText(currentActivity, R.id.tvNeedPay, String.format("¥%s", modelAction.getTotalRealPrice()));
        String cyMealType = modelAction.getCyMealType();
        tvSubsidy.setText(String.valueOf(modelAction.getTotalSubsidy()));
        // Meal type "1" hides subsidy, need-pay and balance rows and always shows the plain order
        // label, since nothing is paid online in this branch.
        if (StringUtils.equals(cyMealType, "1")) {
            llSubsidy.setVisibility(View.GONE);//可用补贴
            llNeedPay.setVisibility(View.GONE);
            llBalance.setVisibility(View.GONE);
            tvPay.setText(orderUnpay);
            tvPay.setBackgroundResource(R.drawable.shape_btn_bottom);
            // The company figure is capped at the total. With total 20 and subsidy 25 it shows
            // ¥20. With total 30 and subsidy 25 it keeps ¥25, and submitOrder will refuse the
            // order.
            if (CommUtils.parseDouble(modelAction.getTotalPrice()) < CommUtils.parseDouble(modelAction.getTotalSubsidy())) {//总价未超补贴
                ViewUtils.setText(currentActivity, R.id.tvCompanyPay, String.format("¥%s", modelAction.getTotalPrice()));
            }
        } else if (StringUtils.equals(cyMealType, "2")) {
            llSubsidy.setVisibility(View.GONE);//可用补贴
            llBalance.setVisibility(View.GONE);
            llBalance.setVisibility(View.GONE);
            // Meal type "2" charges the real price online. A real price of "12.5" gives payPrice
            // 12.5, the yellow online-pay label and a visible need-pay row. "0" gives the plain
            // label and hides that row.
            payPrice = CommUtils.parseDouble(modelAction.getTotalRealPrice());
            if (payPrice > 0) {
                tvPay.setText(String.format("在线支付 ¥%s", CommUtils.getDecimalDouble(payPrice)));
                tvPay.setBackgroundResource(R.drawable.shape_btn_bottom_yellow);
            } else {
                tvPay.setText("立即下单 - Pay");
                tvPay.setBackgroundResource(R.drawable.shape_btn_bottom);
            }
            if (CommUtils.parseDouble(modelAction.getTotalRealPrice()) <= 0) {
                llNeedPay.setVisibility(View.GONE);
            }
        } else if (StringUtils.equals(cyMealType, "3")) {
            llSubsidy.setVisibility(View.GONE);//可用补贴
            llCompanyPay.setVisibility(View.GONE);//公司支付
            llNeedPay.setVisibility(View.VISIBLE);
            setSelfPay();
        }
        tvRemainingBalance.setText(
                String.format("使用企业余额(剩余余额￥%s)", CommUtils.getDecimalDouble(bodyBusinessMenu.balance))
        );
        imgMeals.setImageResource(CommUtils.getMealShowBg(bodyBusinessMenu.mealSection));
        // Today is formatted as yyyy-MM-dd in the device's default time zone, so reserveDate must
        // use the same format. For any other date the pre-order marker is shown.
        boolean isToday = StringUtils.equals(bodyBusinessMenu.reserveDate, TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd")));
        imgDestine.setVisibility(isToday ? View.GONE : View.VISIBLE);
    }

    private void setSelfPay() {
        // Before the cart action response there is nothing to compute; setMealType calls this
        // again once it arrives.
        if (modelAction == null) {
            return;
        }
        // With a real price of 30 and the box ticked, a balance of 12 leaves 18 and shows the
        // yellow online-pay label. A balance of 40 goes below zero and shows the plain order label
        // on the title colour.
        payPrice = CommUtils.parseDouble(modelAction.getTotalRealPrice());
        if (cbManager.isChecked()) {
            payPrice = CalcUtils.sub(payPrice, balance);
        }
        if (payPrice > 0) {
            tvPay.setText(String.format("在线支付 ¥%s", CommUtils.getDecimalDouble(payPrice)));
            tvPay.setBackgroundResource(R.drawable.shape_btn_bottom_yellow);
        } else {
            tvPay.setText(orderUnpay);
            tvPay.setBackgroundResource(R.color.color_common_title);
        }
    }


    private void submitOrder() {
        // The limit check applies only to meal type "1" and only when the total is strictly above
        // the subsidy, so equal amounts pass. The message needs modelBusiness to have been passed
        // in.
        if (modelAction != null
                && CommUtils.parseDouble(modelAction.getTotalPrice()) > CommUtils.parseDouble(modelAction.getTotalSubsidy())
                && StringUtils.equals(modelAction.getCyMealType(), "1")
        ) {
            ConfirmDialog.show(currentActivity, modelBusiness.business_name + "购物车内餐品总额已超过餐标");
            return;
        }

        // Default 0 is the "not chosen" state shown by loadDataByNetwork; the same value is sent
        // as both tableware and tablewareStatus.
        int tableware = SPUtils.getInstance().getInt("Tableware", 0);

        BodyConfirm bodyConfirm = new BodyConfirm();
        bodyConfirm.setCompanyId(bodyBusinessMenu.companyId);
        bodyConfirm.setMealSection(bodyBusinessMenu.mealSection);
        bodyConfirm.setReserveDate(bodyBusinessMenu.reserveDate);
        bodyConfirm.setAddressId(choiceAddress);
        // Balance payment is flagged from the checkbox alone, whatever the meal type.
        bodyConfirm.setBalancePay(cbManager.isChecked() ? 1 : 0);
        bodyConfirm.setAddress(choiceAddressDetail);
        bodyConfirm.setTime(choiceDate);
        bodyConfirm.setTableware(tableware);
        bodyConfirm.setTablewareStatus(tableware);
        HttpUtils.orderCreate(bodyConfirm).subscribe(new ApiCallBack<ModelOrderCreate>(currentActivity) {

            @Override
            public void onNext(final ModelOrderCreate modelOrderCreate) {
                // When the server marks the order for online payment, it opens the payment screen
                // with the new order number. It then posts EventFinishActivity, which other
                // screens can use to close, and finishes this one.
                if (StringUtils.equals(modelOrderCreate.isOnlinePay(), "1")) {
                    OrderPayActivity.actionStart(currentActivity, modelOrderCreate.getOrderNumber());
                    EventBusUtils.post(new EventFinishActivity());
                    currentActivity.finish();

                } else {
                    // Otherwise the order needs no online payment, and only confirming the dialog
                    // opens the order detail as paid with from=1, then closes the screen.
                    ConfirmDialog.show(currentActivity, "下单成功",
                            R.mipmap.ic_confirm_6, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("comm_key", modelOrderCreate.getOrderNumber());
                                    bundle.putInt("orderStatus", AppConstants.OrderStatus.paid);
                                    bundle.putInt("companyId", UserCenter.getInstance().getCompanyId());
                                    bundle.putInt("from", 1);//1代表下单界面跳转
                                    ARouter.getInstance().build("/order/activity/OrderDetailActivity")
                                            .with(bundle)
                                            .navigation();
                                    EventBusUtils.post(new EventFinishActivity());
                                    currentActivity.finish();
                                }
                            });
                }
            }

            @Override
            protected void onError(AppException error) {
                // Code 40009 shows the server message and closes the screen on confirm; every
                // other error falls back to ApiCallBack's default handling.
                if (error.responseCode == 40009) {
                    ConfirmDialog.show(currentActivity, error.responseMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBusUtils.post(new EventFinishActivity());
                            currentActivity.finish();
                        }
                    });
                } else {
                    super.onError(error);
                }
            }
        });
    }

    private BaseQuickAdapter<ModelCart, BaseViewHolder> createCommonAdapter() {
        return new BaseQuickAdapter<ModelCart, BaseViewHolder>(
                R.layout.order_item_order_confirm,
                entities) {
            @Override
            protected void convert(BaseViewHolder helper, ModelCart item) {
                // Each row shows name, quantity and price exactly as the cart model holds them,
                // with no calculation here.
                helper.setText(R.id.tvName, item.menu_name);
                helper.setText(R.id.tvNum, String.format("x%s", item.num));
                helper.setText(R.id.tvPrice, String.format("¥%s", item.price));
            }
        };
    }


    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        // The totals request uses the company id from UserCenter, while loadCart and submitOrder
        // use bodyBusinessMenu.companyId.
        BodyAction bodyAction = new BodyAction();
        bodyAction.setCompanyId(UserCenter.getInstance().getCompanyId());
        bodyAction.setReserveDate(bodyBusinessMenu.reserveDate);
        bodyAction.setMealSection(bodyBusinessMenu.mealSection);
        HttpUtils.sCartAction(bodyAction).subscribe(new ApiCallBack<ModelAction>(currentActivity) {
            @Override
            public void onNext(ModelAction action) {
                modelAction = action;
                // The publish day both fills the time label and becomes choiceDate, so setMealType
                // runs only after these are set.
                ViewUtils.setText(currentActivity, R.id.tvTime, modelAction.getPublishDay());
                ViewUtils.setText(currentActivity, R.id.tvTotalNum, String.format("共%s份", modelAction.getTotalNum()));
                choiceDate = modelAction.getPublishDay();
                setMealType();
            }

            @Override
            protected void onError(AppException error) {
                // Code 4006 shows the server message and closes the screen on confirm; other
                // errors use the default handling.
                if (error.responseCode == 4006) {
                    ConfirmDialog.show(currentActivity, error.responseMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBusUtils.post(new EventFinishActivity());
                            currentActivity.finish();
                        }
                    });
                } else {
                    super.onError(error);
                }
            }
        });

        // Cart items and addresses are requested without waiting for the totals; their responses
        // touch separate fields, so they can arrive in any order.
        loadCart();//加载购物车
        loadAddress();//加载地址

        // Views such as tvTableware must already be found by initView before this runs.
        boolean isTablewareSaved = SPUtils.getInstance().getBoolean("TablewareStatusSave", false);
        int tableware = SPUtils.getInstance().getInt("Tableware", 0);
        String tablewareText = "";
        // A saved 1 or 2 gives the need or no-need label, 0 prompts for a choice, and any other
        // value leaves the label empty.
        if (tableware == 0) {
            tablewareText = "请选择";
        } else if (tableware == 1) {
            tablewareText = "需要餐具";
        } else if (tableware == 2) {
            tablewareText = "无需餐具";
        }
        tvTableware.setText(tablewareText);

        // The dialog opens by itself only while "TablewareStatusSave" is false; otherwise the
        // saved label is kept.
        if (!isTablewareSaved) {
            TablewareDialog.show(currentActivity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvTableware.setText("需要餐具");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvTableware.setText("无需餐具");
                }
            });
        }
    }

    private void loadAddress() {
        HttpUtils.deliverAddress(UserCenter.getInstance().getCompanyId())
                .subscribe(new ApiCallBack<ArrayList<ModelAddress>>(currentActivity) {
                    @Override
                    public void onNext(final ArrayList<ModelAddress> addresses) {
                        // A null or empty list leaves addressDialog null, so tapping the address
                        // does nothing and submitOrder sends id -1.
                        if (addresses != null && addresses.size() > 0) {
                            addressDialog = new CommBottomDialog<ModelAddress>(currentActivity,
                                    "请选择送餐地址", addresses, new CommBottomDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(CommBottomDialog.ModelDialog item) {
                                    // A selection here updates the id, the address text and the label.
                                    choiceAddress = item.getId_();
                                    choiceAddressDetail = item.getTxt();
                                    tvAddress.setText(item.getTxt());
                                }
                            });
                            // The first address is preselected, so an order can be placed without
                            // opening the picker.
                            ModelAddress modelAddress = addresses.get(0);
                            choiceAddress = modelAddress.id;
                            choiceAddressDetail = modelAddress.consignee_address;
                            tvAddress.setText(modelAddress.consignee_address);
                        }
                    }
                });
    }

    private void loadCart() {
        // This uses the business module's HttpUtils, not the order module's, and returns an
        // untyped result.
        com.syterio.android.business.network.HttpUtils.shoppingCart(bodyBusinessMenu.companyId, bodyBusinessMenu.reserveDate, bodyBusinessMenu.mealSection)
                .subscribe(new ApiCallBack<Object>(currentActivity) {
                    @Override
                    public void onNext(Object result) {
                        ArrayList<ModelCart> modelCarts = new ArrayList<>();
                        try {
                            Gson gson = new Gson();
                            // The untyped result is turned back into JSON and read as an object
                            // whose every value is an array of cart items.
                            String s = gson.toJson(result);
                            JsonParser parser = new JsonParser();
                            JsonElement element = parser.parse(s);
                            JsonObject jsonObject = element.getAsJsonObject();
                            Set<String> set = jsonObject.keySet();
                            // the cart is grouped by key; merge every group into one list
                            for (String key : set) {
                                JsonElement jsonArray = jsonObject.get(key);
                                Type type = new TypeToken<ArrayList<ModelCart>>() {
                                }.getType();
                                modelCarts.addAll((ArrayList<ModelCart>) gson.fromJson(jsonArray, type));
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                        // Clearing and refilling the same list keeps the adapter and header
                        // decoration pointing at current data.
                        entities.clear();
                        entities.addAll(modelCarts);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only tvAddress routes through this listener; the other views have their own.
        if (id == R.id.tvAddress) {
            if (addressDialog != null) {
                addressDialog.show();
            }
        }
    }
}
