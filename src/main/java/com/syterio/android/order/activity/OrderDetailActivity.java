/*
 * Shows one order's details. It is launched with a company id, an order number, a status and an
 * origin, then fetches the order and flattens its dishes into one list with business-name headers.
 * It fills in the amount, payer, address and time fields, then switches the visible panel by the
 * launch status. An order awaiting payment gets a countdown to fifteen minutes after creation, and
 * a dialog then closes the screen. The cancel buttons ask for confirmation, call the cancel
 * endpoint and, once the user taps the success dialog, post a refresh event and finish. orderState
 * and orderUser are set only by the network reply.
 */
package com.syterio.android.order.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.syterio.android.business.AppConstants;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.dialog.SimpleDialog;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshOrder;
import com.syterio.android.business.controls.recycler.CommonAdapter;
import com.syterio.android.business.controls.recycler.NormalDecoration;
import com.syterio.android.business.controls.recycler.ViewHolder;
import com.syterio.android.business.controls.view.CountDownTextView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.model.ModelCommodity;
import com.syterio.android.business.util.CalcUtils;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.order.R;
import com.syterio.android.order.network.HttpUtils;
import com.syterio.android.order.network.model.ModelOrderState;
import com.syterio.android.order.network.model.ModelOrderUser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Description: 订单详情
 */
@Route(path = "/order/activity/OrderDetailActivity")
public class OrderDetailActivity extends LonelyBaseActivity implements View.OnClickListener {

    public static void actionStart(int cid, String orderNumber, int orderStatus, int from) {
        Bundle bundle = new Bundle();
        bundle.putString("comm_key", orderNumber);
        bundle.putInt("orderStatus", orderStatus);
        bundle.putInt("companyId", cid);
        bundle.putInt("from", from);
        ARouter.getInstance().build("/order/activity/OrderDetailActivity")
                .with(bundle).navigation();
    }

    RecyclerView recycler;
    /**
     * Sent with both the detail request and the cancel request.
     */
    @Autowired(name = "comm_key")
    String orderNumber;
    /**
     * Chooses the panel that setOrderStatus shows; it comes from the launcher, not from the
     * fetched order.
     */
    @Autowired(name = "orderStatus")
    int orderStatus;
    @Autowired(name = "companyId")
    int companyId;
    CountDownTextView cdt;
    /**
     * Backing list shared by the adapter and the header decoration, which both index it by
     * position, so it is refilled in place and never reassigned.
     */
    ArrayList<ModelCommodity> entities = new ArrayList<>();
    CommonAdapter<ModelCommodity> adapter;
    TextView tvPay, tvCancel, tvFailReview, tvCancelTip, tvAuditStatus;
    LinearLayout llWaitPay, llPaid, llCompleted, llCancel, llPayType, llCompanyPay, llNeedPay, llTimeMeal, llSelfPayBalance;
    FrameLayout flTop;
    /**
     * Parses created_at and formats the countdown deadline, so created_at and nowtime must arrive
     * in this pattern.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Keeps 1 when the extra is absent; a value of 2 hides the top frame in initView.
     */
    @Autowired(name = "from")
    int from = 1;
    /**
     * Holds the amounts and audit status from the reply's "orderStat" object; null until
     * loadDataByNetwork's reply arrives.
     */
    ModelOrderState orderState;
    /**
     * Holds customer, time, address and payment fields from the reply's "orderUser" object;
     * onClick reads its order_number for the pay button.
     */
    ModelOrderUser orderUser;

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_order_detail, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("订单详情");
        recycler = findViewById(R.id.recycler);
        cdt = findViewById(R.id.tvTime);
        tvPay = findViewById(R.id.tvPay);
        tvCancel = findViewById(R.id.tvCancel);
        llWaitPay = findViewById(R.id.llWaitPay);
        llPaid = findViewById(R.id.llPaid);
        llCompleted = findViewById(R.id.llCompleted);
        llCancel = findViewById(R.id.llCancel);
        llTimeMeal = findViewById(R.id.llTimeMeal);
        llPayType = findViewById(R.id.llPayType);
        llCompanyPay = findViewById(R.id.llCompanyPay);
        llNeedPay = findViewById(R.id.llNeedPay);
        llSelfPayBalance = findViewById(R.id.llSelfPayBalance);
        findViewById(R.id.tvEndCancel).setOnClickListener(this);
        findViewById(R.id.tvPay).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        tvFailReview = findViewById(R.id.tvFailReview);
        tvCancelTip = findViewById(R.id.tvCancelTip);
        tvAuditStatus = findViewById(R.id.tvAuditStatus);
        flTop = findViewById(R.id.flTop);
        // A screen opened with from == 2 hides its top frame.
        if (from == 2) {
            flTop.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        recycler.setAdapter(adapter = createCommonAdapter());
        // The header name and the header view are both read from entities at the item's adapter
        // position, so they stay in step with the rows the adapter shows.
        NormalDecoration decoration = new NormalDecoration() {
            @Override
            public String getHeaderName(int position) {
                return entities.get(position).business_name;
            }
        };
        decoration.setOnDecorationHeadDraw(new NormalDecoration.OnDecorationHeadDraw() {
            @Override
            public View getHeaderView(int position) {
                View view = LayoutInflater.from(currentActivity).inflate(R.layout.order_item_order_confirm_header, null);
                // The top divider is hidden only for the header at position 0, so the list does
                // not start with a line.
                view.findViewById(R.id.lineTop).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                ViewUtils.setText(view, R.id.tvTitle, entities.get(position).business_name);
                return view;
            }
        });
        recycler.addItemDecoration(decoration);
    }

    /**
     * Needs orderState and orderUser to be set, so it runs at the end of the network reply. Each
     * of the four known statuses shows its own panel. Any other status leaves the panels as the
     * layout set them.
     */
    private void setOrderStatus() {
        // This runs before the status branches, so for an unreviewed order both review texts are
        // hidden whatever the status; the cancel branch then sets tvFailReview to GONE.
        if (orderState.audit_status == AppConstants.OrderAuditStatus.notReview) {
            tvFailReview.setVisibility(View.INVISIBLE);
            tvAuditStatus.setVisibility(View.INVISIBLE);
        }
        if (orderStatus == AppConstants.OrderStatus.waitPay) {
            llWaitPay.setVisibility(View.VISIBLE);
            llPaid.setVisibility(View.GONE);
            llCompleted.setVisibility(View.GONE);
            llCancel.setVisibility(View.GONE);
            llPayType.setVisibility(View.GONE);
//添加定时器
            Date date = null;
            try {
                date = dateFormat.parse(orderUser.created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Deadline is created_at plus 15 minutes, measured against the server's nowtime rather
            // than the device clock. Example: created 12:00:00, now 12:05:30, deadline 12:15:00,
            // giving 570 seconds. A deadline already passed gives 0, so the countdown ends at once.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, 15);
            long differenceTime = TimeUtils.getTimeSpan(dateFormat.format(calendar
                    .getTime()), orderUser.nowtime, dateFormat, 1000);
            // The countdown runs in seconds with formatted time and cannot be clicked. Once it
            // finishes, a dialog states the fifteen-minute limit, and its button closes the
            // screen.
            cdt.setNormalText("00:00")
                    .setCountDownText("", "")
                    .setCloseKeepCountDown(false)//让结束后文字自动关闭伴随倒计时
                    .setCountDownClickable(false)
                    .setShowFormatTime(true)
                    .setIntervalUnit(TimeUnit.SECONDS)//设置时间单位类型
                    .setOnCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
                        @Override
                        public void onFinish() {
                            ConfirmDialog.show(currentActivity, "该订单距离下单已过15分钟，请刷新列表查看",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            currentActivity.finish();
                                        }
                                    });
                        }
                    }).startCountDown(Math.max(differenceTime, 0));
        } else if (orderStatus == AppConstants.OrderStatus.completed) {
            llWaitPay.setVisibility(View.GONE);
            llPaid.setVisibility(View.GONE);
            llCompleted.setVisibility(View.VISIBLE);
            llCancel.setVisibility(View.GONE);
            llPayType.setVisibility(View.VISIBLE);
        } else if (orderStatus == AppConstants.OrderStatus.cancel) {
            llWaitPay.setVisibility(View.GONE);
            llPaid.setVisibility(View.GONE);
            llCompleted.setVisibility(View.GONE);
            llCancel.setVisibility(View.VISIBLE);
            llPayType.setVisibility(View.VISIBLE);
            // The pending-review text is the default. A refused order shows "不通过原因:" and the
            // reason, with a null reason passed through getNotNullStr. A notReview order blanks
            // the text, hides the view and sets the cancel tip. Any other audit status keeps the
            // pending text.
            String shouldReview = "订单待审核，需管理员审核后,视为点餐成功";
            if (orderState.audit_status == AppConstants.OrderAuditStatus.waitReview) {
                shouldReview = "订单待审核，需管理员审核后,视为点餐成功";
            } else if (orderState.audit_status == AppConstants.OrderAuditStatus.refuseReview) {
                shouldReview = "不通过原因:" + CommUtils.getNotNullStr(orderState.refuse_reasion);
            } else if (orderState.audit_status == AppConstants.OrderAuditStatus.notReview) {
                shouldReview = "";
                tvFailReview.setVisibility(View.GONE);
                tvCancelTip.setText("订单已取消");
            } else {
                shouldReview = "订单待审核，需管理员审核后,视为点餐成功";
            }
            // A cancelled order still waiting for review is labelled as cancelled by the system
            // for non-payment. Any other audit status except notReview keeps the layout's tip.
            if (orderState.audit_status == AppConstants.OrderAuditStatus.waitReview) {
                tvCancelTip.setText("订单超时未支付，系统自动取消");
            }
            ViewUtils.setText(currentActivity, R.id.tvFailReview, shouldReview);
        } else if (orderStatus == AppConstants.OrderStatus.paid) {
            llWaitPay.setVisibility(View.GONE);
            llPaid.setVisibility(View.VISIBLE);
            llCompleted.setVisibility(View.GONE);
            llCancel.setVisibility(View.GONE);
            llPayType.setVisibility(View.VISIBLE);
            // The paid panel also shows etime as the closing time.
            ViewUtils.setText(currentActivity, R.id.tvEndTime, "结单时间  " + orderUser.etime);
            String shouldReview = "订单待审核，需管理员审核后,视为点餐成功";
            // Only byReview replaces the pending-review text; every other audit status keeps it.
            if (orderState.audit_status == AppConstants.OrderAuditStatus.byReview) {
                shouldReview = "管理员已通过审核,祝您用餐愉快";
            }
            ViewUtils.setText(currentActivity, R.id.tvAuditStatus, shouldReview);
        }
    }

    /**
     * Each row shows the name, the quantity and the price. Example: menu_num 2 and menu_price 12.5
     * give "x2" and "¥12.5".
     */
    private CommonAdapter<ModelCommodity> createCommonAdapter() {
        return new CommonAdapter<ModelCommodity>(currentActivity, R.layout.order_item_order_confirm, entities) {
            @Override
            protected void convert(ViewHolder holder, ModelCommodity item, int position) {
                holder.setText(R.id.tvName, item.menu_name);
                holder.setText(R.id.tvNum, String.format("x%s", item.menu_num));
                holder.setText(R.id.tvPrice, String.format("¥%s", item.menu_price));
                ViewUtils.setText(currentActivity, R.id.tvTitle, item.business_name);
            }
        };
    }

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        HttpUtils.userOnlineOrderDetail(companyId, orderNumber).subscribe(new ApiCallBack<Object>(currentActivity) {
            @Override
            public void onNext(Object data) {
                Gson gson = new Gson();
                String dataJson = gson.toJson(data);
                JsonParser parser = new JsonParser();
                JsonObject dataJsonObj = parser.parse(dataJson).getAsJsonObject();
                JsonObject jsonObject = dataJsonObj.getAsJsonObject("orderDetail");
                // orderDetail maps each key to an array of commodities. The arrays are joined in
                // the order the key set gives. Example: two keys with 2 and 3 items give 5 rows.
                Set<String> keys = jsonObject.keySet();
                ArrayList<ModelCommodity> list = new ArrayList<>();
                for (String key : keys) {
                    ArrayList<ModelCommodity> commodities = gson.fromJson(jsonObject.get(key), new TypeToken<ArrayList<ModelCommodity>>() {
                    }.getType());
                    list.addAll(commodities);
                }
                // Refilling in place keeps the list that the adapter and the decoration hold
                // valid.
                entities.clear();
                entities.addAll(list);
                adapter.notifyDataSetChanged();
                jsonObject = dataJsonObj.getAsJsonObject("orderStat");
                orderState = gson.fromJson(jsonObject, ModelOrderState.class);
                jsonObject = dataJsonObj.getAsJsonObject("orderUser");
                orderUser = gson.fromJson(jsonObject, ModelOrderUser.class);
                // meal_type is compared as text. For "3", the amount due is self_pay_price minus
                // balance_pay_price; every other type uses self_pay_price. Example: self 20 and
                // balance 8 give 12, and the balance row shows ¥8. Self 5 and balance 5 give 0,
                // and the amount-due row is hidden.
                double needPay;
                // The balance row starts hidden on every reply and is shown only for meal_type "3"
                // with a positive balance.
                llSelfPayBalance.setVisibility(View.GONE);
                if (StringUtils.equals(String.valueOf(orderUser.meal_type), "3")) {
                    needPay = CalcUtils.sub(CommUtils.parseDouble(orderState.self_pay_price), CommUtils.parseDouble(orderState.balance_pay_price));
                    if (CommUtils.parseDouble(orderState.balance_pay_price) > 0) {
                        llSelfPayBalance.setVisibility(View.VISIBLE);
                        ViewUtils.setText(currentActivity, R.id.tvSelfPayBalance, "¥" + orderState.balance_pay_price);
                    }
                    if (needPay <= 0) {
                        llNeedPay.setVisibility(View.GONE);
                    }
                } else {
                    needPay = CommUtils.parseDouble(orderState.self_pay_price);
                }
                // Under meal_type "2" an amount of zero or less also hides the amount-due row; for
                // types other than 1, 2 and 3 the row keeps its layout visibility.
                if (StringUtils.equals(String.valueOf(orderUser.meal_type), "2")) {//自费才有自费金额
                    if (needPay <= 0) {
                        llNeedPay.setVisibility(View.GONE);
                    }
                }
                ViewUtils.setText(currentActivity, R.id.tvCompanyPay, "¥" + orderState.total_subsidy);
                ViewUtils.setText(currentActivity, R.id.tvNeedPay, "¥" + CommUtils.getDecimalDouble(needPay));
                ViewUtils.setText(currentActivity, R.id.tvUserName, orderUser.customer_name);
                ViewUtils.setText(currentActivity, R.id.tvOrderNum, orderUser.order_number);
                ViewUtils.setText(currentActivity, R.id.tvOrderTime, orderUser.created_at);
                ViewUtils.setText(currentActivity, R.id.tvCreateTime, orderUser.created_at);
                ViewUtils.setText(currentActivity, R.id.tvOrderPublishTime, orderUser.publish_at);
                ViewUtils.setText(currentActivity, R.id.tvOrderAddress, orderUser.consignee_address);
                String payTypeStr = "";
                // Pay types 1, 5 and 6 add the online sub-type after a dash; other types show only
                // their own label.
                if (orderUser.pay_type == 1 || orderUser.pay_type == 5 || orderUser.pay_type == 6) {
                    payTypeStr = CommUtils.getPayTypeShowStr(orderUser.pay_type) + "-" + CommUtils.getOnlinePayTypeShowStr(orderUser.online_pay_type);
                } else {
                    payTypeStr = CommUtils.getPayTypeShowStr(orderUser.pay_type);
                }
                ViewUtils.setText(currentActivity, R.id.tvOrderPayType, payTypeStr);
                ((ImageView) currentActivity.findViewById(R.id.imgOrderMeal)).setImageResource(CommUtils.getMealShowBg(orderUser.menu_type));
                // meal_type "1" hides the amount-due row whatever the amount; "3" hides the
                // company-pay row.
                if (StringUtils.equals(String.valueOf(orderUser.meal_type), "1")) {//补贴支付
                    llNeedPay.setVisibility(View.GONE);
                } else if (StringUtils.equals(String.valueOf(orderUser.meal_type), "3")) {//自费+补贴 或者 自费金额0
                    llCompanyPay.setVisibility(View.GONE);
                }
                // Only the date part of created_at is compared. If parsing fails, today's date is
                // used instead. When that date, as text, equals publish_at, both pre-order badges
                // are hidden; otherwise both are shown.
                DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = dayFormat.parse(orderUser.created_at);
                } catch (ParseException e) {
                    date = new Date();
                    e.printStackTrace();
                }
                boolean isSame = StringUtils.equals(TimeUtils.date2String(date, dayFormat), orderUser.publish_at);
                ViewUtils.findViewById(currentActivity, R.id.imgDestine).setVisibility(isSame ? View.GONE : View.VISIBLE);
                ViewUtils.findViewById(currentActivity, R.id.imgDestine2).setVisibility(isSame ? View.GONE : View.VISIBLE);
                // Runs last, after both orderState and orderUser are set, since it reads both.
                setOrderStatus();
            }
        });
    }

    /**
     * Pay opens the payment screen for the fetched order number. Both cancel buttons share one
     * flow: confirm, call the cancel endpoint, then show a success dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvPay) {
            OrderPayActivity.actionStart(currentActivity, orderUser.order_number);
        } else if (v.getId() == R.id.tvCancel || v.getId() == R.id.tvEndCancel) {
            SimpleDialog.showDialogWithConfirmAndCancel(currentActivity, "",
                    "确定取消此订单?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HttpUtils.orderCancel(companyId, orderNumber).subscribe(new ApiCallBack<Object>(currentActivity) {
                                @Override
                                public void onNext(Object data) {
                                    ConfirmDialog.show(currentActivity, "取消成功", R.mipmap.ic_confirm_6, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The refresh event is posted and the screen finished
                                            // only when the success dialog is tapped, not as soon
                                            // as the cancel request succeeds.
                                            EventBusUtils.post(new EventRefreshOrder(), true);
                                            currentActivity.finish();
                                        }
                                    });
                                }
                            });
                        }
                    });
        }
    }
}
