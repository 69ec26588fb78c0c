/*
 * Pays for the single order whose number arrives in the "orderNumber" extra. loadDataByNetwork
 * fetches the order detail, splits it into orderState and orderUser, shows the amount due,
 * address, meal time and meal image, and starts a countdown to 15 minutes after the order was
 * created, measured against the server's time. The two checkboxes act as a single choice. The pay
 * button asks the server to sign the order for the chosen channel and passes the result to
 * OrderPayHelper, whose listener closes the screen on success or shows a failure dialog. WeChat
 * results come back as a sticky bus event, which is why the activity registers in initView and
 * unregisters in onDestroy. The price breakdown popup needs the fetched detail, so it does nothing
 * until that response is in.
 */
package com.syterio.android.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshWxPay;
import com.syterio.android.business.controls.view.CountDownTextView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.util.CalcUtils;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.order.R;
import com.syterio.android.order.controls.OrderPayHelper;
import com.syterio.android.order.network.HttpUtils;
import com.syterio.android.order.network.model.ModelOrderState;
import com.syterio.android.order.network.model.ModelOrderUser;
import com.syterio.android.order.network.model.ModelWxPay;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：订单支付
 */
@Route(path = "/order/activity/OrderPayActivity")
public class OrderPayActivity extends LonelyBaseActivity {


    /**
     * Stores the order number under the "orderNumber" key, which loadIntent reads back.
     */
    public static void actionStart(Activity currentActivity, String orderNumber) {
        Intent intent = new Intent(currentActivity, OrderPayActivity.class);
        intent.putExtra("orderNumber", orderNumber);
        currentActivity.startActivity(intent);
    }

    /**
     * Used by the detail request and by both sign requests; getStringExtra gives null when the
     * extra is absent.
     */
    String orderNumber;

    @Override
    protected void loadIntent(Intent intent) {
        super.loadIntent(intent);
        orderNumber = intent.getStringExtra("orderNumber");
    }

    /**
     * Shared pattern for created_at, the computed deadline and the server's nowtime, so all three
     * must be in this format.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_order_pay, true, true);
    }

    CountDownTextView cdt;
    CheckBox cbAlipay;
    CheckBox cbWeChatPay;

    CompoundButton.OnCheckedChangeListener aliPayListener;
    CompoundButton.OnCheckedChangeListener weChatPayListener;

    @Override
    protected void initView() {
        setActivityTitle("在线支付");

        cdt = findViewById(R.id.cdt);
        cbAlipay = findViewById(R.id.cbAlipay);
        cbWeChatPay = findViewById(R.id.cbWeChatPay);

        // Reacts only to a box becoming checked, so clearing the other box does not bounce back;
        // both boxes can still be unchecked together.
        aliPayListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbWeChatPay.setChecked(false);
                }
            }
        };
        weChatPayListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbAlipay.setChecked(false);
                }
            }
        };

        cbAlipay.setOnCheckedChangeListener(aliPayListener);
        cbWeChatPay.setOnCheckedChangeListener(weChatPayListener);

        findViewById(R.id.tvPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPay();
            }

            private void onPay() {
                // With neither box checked, no request is sent and the user is asked to pick a
                // method.
                if (!cbAlipay.isChecked() && !cbWeChatPay.isChecked()) {
                    ConfirmDialog.show(currentActivity, "请选择支付方式");
                    return;
                }
                // The listeners keep at most one box checked, so the else branch always means
                // WeChat.
                if (cbAlipay.isChecked()) {
                    alipay();
                } else {
                    wxpay();
                }

            }
        });
        findViewById(R.id.llPrice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        // Anchor for the price popup; its measured width is also used to center the popup.
        imgPriceTip = findViewById(R.id.imgPriceTip);
        // Registering lets the sticky WeChat result event reach eventRefreshWx, even one posted
        // before registration.
        EventBusUtils.register(OrderPayActivity.this);
    }

    private void alipay() {
        // The server returns the Alipay sign as an untyped object; String.valueOf turns it into
        // the string that aliPay expects.
        HttpUtils.orderAlipaySign(orderNumber)
                .subscribe(new ApiCallBack<Object>(currentActivity) {
                    @Override
                    public void onNext(Object o) {
                        String sign = String.valueOf(o);
                        log(sign);
                        OrderPayHelper.Companion.get().aliPay(currentActivity, sign, new OrderPayHelper.IPayListener() {
                            @Override
                            public void onSuccess() {
                                // On success the confirm dialog closes this screen when tapped.
                                ConfirmDialog.show(currentActivity, "支付成功", R.mipmap.ic_confirm_6, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        currentActivity.finish();
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                // On failure the dialog does nothing when tapped, so the user
                                // stays on this screen and can pay again.
                                ConfirmDialog.show(currentActivity, "支付失败", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                            }
                        });

                    }
                });
    }

    private void wxpay() {
        // For WeChat the result comes back through eventRefreshWx, which calls the helper's
        // payListener.
        HttpUtils.orderWxpaySign(orderNumber)
                .subscribe(new ApiCallBack<ModelWxPay>(currentActivity) {
                    @Override
                    public void onNext(ModelWxPay modelWxPay) {
                        OrderPayHelper.Companion.get().wxPay(modelWxPay, new OrderPayHelper.IPayListener() {
                            @Override
                            public void onSuccess() {
                                ConfirmDialog.show(currentActivity, "支付成功", R.mipmap.ic_confirm_6, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        currentActivity.finish();
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                ConfirmDialog.show(currentActivity, "支付失败", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                            }
                        });

                    }
                });
    }

    /**
     * 支付倒计时显示
     */
    private void setCountDown(String created_at) {
        String now = TimeUtils.getNowString(dateFormat);//当前的时间
        // String 转 Date
        Date countDownDate = null;
        try {
            countDownDate = dateFormat.parse(created_at);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Deadline is creation time plus 15 minutes: an order created at 12:00:00 must be paid by
        // 12:15:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(countDownDate);
        //传递来的时间 增加15分钟
        calendar.add(Calendar.MINUTE, 15);
        //得出来当前时间差
        long timeSpans = TimeUtils.getTimeSpan(dateFormat.format(calendar.getTime()), orderUser.nowtime, dateFormat, TimeConstants.SEC);
        // The span is deadline minus now; a deadline already passed gives 0, so the countdown
        // ends at once.
        long seconds = Math.max(timeSpans, 0);

        // Shows "00:00" when idle, ticks every second in formatted time after the prefix text, and
        // cannot be tapped; when it reaches zero a dialog closes the screen.
        cdt.setNormalText("00:00")
                .setCountDownText("支付剩余时间 ", "")
                .setCloseKeepCountDown(false)
                .setCountDownClickable(false)
                .setShowFormatTime(true)
                .setIntervalUnit(TimeUnit.SECONDS)
                .setOnCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
                    @Override
                    public void onFinish() {
                        ConfirmDialog.show(currentActivity, "该订单距离下单已过15分钟，请刷新列表查看", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                currentActivity.finish();
                            }
                        });
                    }
                })
                .startCountDown(seconds);
    }

    /**
     * Both stay null until the detail response arrives; showPopupWindow checks for that.
     */
    ModelOrderState orderState;
    ModelOrderUser orderUser;


    /**
     * Nothing to set up here; all data arrives in loadDataByNetwork.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        HttpUtils.userOnlineOrderDetail(UserCenter.getInstance().getCompanyId(), orderNumber)
                .subscribe(new ApiCallBack<Object>(currentActivity) {
                    @Override
                    public void onNext(Object o) {
                        // The response comes as an untyped object, so it is turned back into JSON
                        // to pull out the "orderStat" and "orderUser" objects and map each to its
                        // model.
                        Gson gson = new Gson();
                        String json = gson.toJson(o);
                        JsonObject dataJsonObj = new JsonParser().parse(json).getAsJsonObject();
                        JsonObject orderStatJson = dataJsonObj.getAsJsonObject("orderStat");
                        orderState = gson.fromJson(orderStatJson, ModelOrderState.class);
                        JsonObject orderUserJson = dataJsonObj.getAsJsonObject("orderUser");
                        orderUser = gson.fromJson(orderUserJson, ModelOrderUser.class);
                        //---------check---计算价格---
                        double price;
                        // Meal type 3 pays its own share minus the balance part: self_pay_price 20
                        // and balance_pay_price 5 give 15. Any other type pays self_pay_price as
                        // it is.
                        if (StringUtils.equals(String.valueOf(orderUser.meal_type), "3")) {
                            //3 本人承担 金额就是 - 补贴
                            price = CalcUtils.sub(CommUtils.parseDouble(orderState.self_pay_price)
                                    , CommUtils.parseDouble(orderState.balance_pay_price));
                        } else {
                            price = CommUtils.parseDouble(orderState.self_pay_price);
                        }
                        //---------check---初始化显示价格----
                        ViewUtils.setText(currentActivity, R.id.tvPrice, "￥" + CommUtils.getDecimalDouble(price));
                        // The pay button shows the same amount as the price line above.
                        ViewUtils.setText(currentActivity, R.id.tvPay, "在线支付￥" + CommUtils.getDecimalDouble(price));
                        ViewUtils.setText(currentActivity, R.id.tvAddress, orderUser.consignee_address);
                        ViewUtils.setText(currentActivity, R.id.tvTime, orderUser.publish_at);
                        ((ImageView) currentActivity.findViewById(R.id.imgMeals)).setImageResource(CommUtils.getMealShowBg(orderUser.menu_type));

                        //设置标记图
                        DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date;
                        try {
                            //下单的时间
                            date = dayFormat.parse(orderUser.created_at);
                        } catch (ParseException e) {
                            // An unreadable creation time falls back to today.
                            date = new Date();
                            e.printStackTrace();
                        }
                        //用餐时间
                        String publish_at = orderUser.publish_at;
                        boolean isSameDay = StringUtils.equals(TimeUtils.date2String(date, dayFormat), publish_at);
                        findViewById(R.id.imgDestine).setVisibility(isSameDay ? View.GONE : View.VISIBLE);
                        // Started last because setCountDown reads orderUser.nowtime, which is set
                        // above.
                        setCountDown(orderUser.created_at);

                    }
                });
    }

    ImageView imgPriceTip;
    PopupWindow popupWindow;

    public void showPopupWindow() {
        // The amounts come with the order detail response; before it there is nothing to show.
        if (orderState == null || orderUser == null) {
            return;
        }
        // Built only once, so the amounts and offset are fixed at the first opening.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(currentActivity).inflate(R.layout.order_item_popup_pay, null);
            // Created focusable, so the popup takes input while it is shown.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // Undoes the 0.5 dimming applied each time the popup is shown.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
            ViewUtils.setText(contentView, R.id.tvTotal, String.format("￥%s", orderState.total_price));
            ViewUtils.setText(contentView, R.id.tvCompanyPay, String.format("￥%s", orderState.total_subsidy));
            ViewUtils.setText(contentView, R.id.tvSubsidy, String.format("￥%s", orderState.balance_pay_price));
            // Same amount rule as the detail response, so the popup's online amount matches the
            // pay button.
            double price;
            if (StringUtils.equals(String.valueOf(orderUser.meal_type), "3")) {
                //3 本人承担 金额就是 - 补贴
                price = CalcUtils.sub(CommUtils.parseDouble(orderState.self_pay_price),
                        CommUtils.parseDouble(orderState.balance_pay_price));
            } else {
                price = CommUtils.parseDouble(orderState.self_pay_price);
            }
            ViewUtils.setText(contentView, R.id.tvOnline, String.format("￥%s", CommUtils.getDecimalDouble(price)));
            //------计算位置 -----
            xoff = SizeUtils.dp2px(84 * 2) / 2 - imgPriceTip.getMeasuredWidth() / 2;
        }
        backgroundAlpha(0.5f);

        // Drops the popup 10 pixels below the icon, moved left by the offset computed on first
        // opening.
        popupWindow.showAsDropDown(imgPriceTip, 0 - xoff, 10);

    }

    /**
     * Popup's left shift in pixels, computed only when the popup is first built.
     */
    int xoff = 0;

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, dimming everything behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0~1.0
        getWindow().setAttributes(lp);
    }


    /**
     * Sticky delivery means a result posted before this screen registered still arrives. Type 0
     * counts as success and any other value as failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventRefreshWx(EventRefreshWxPay pay) {
        Log.d("AAA", "eventRefreshWx: " + pay.type);

        // The sticky event is removed first, so the same result is not handled again on a later
        // registration.
        EventBusUtils.removeStickyEvent(pay.getClass());
        if (pay.type == 0) {
            OrderPayHelper.Companion.get().payListener.onSuccess();
        } else {
            OrderPayHelper.Companion.get().payListener.onFail();
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistered before the activity is torn down so the bus keeps no reference to it.
        EventBusUtils.unregister(OrderPayActivity.this);
        super.onDestroy();
    }
}
