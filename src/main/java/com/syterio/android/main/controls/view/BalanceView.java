/*
 * A collapsible filter panel that lets the user pick a start date, an end date and one balance
 * option from a three-column grid. Tapping a date label opens a year-month-day dialog through the
 * FragmentManager given by setFragmentManager(), so that call must come before the labels are
 * tapped. Choosing a start clears the end and rebuilds the end dialog so that it can't go before
 * the start. The OK button only forwards to okListener, which then reads getChoiceTimeStart(),
 * getChoiceTimeEnd() and getChoiceBalance(); cancel or the view with id view hides the panel.
 */
package com.syterio.android.main.controls.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.syterio.android.main.R;
import com.syterio.android.main.network.model.ModelBalance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import skin.support.content.res.SkinCompatResources;

public class BalanceView extends LinearLayout implements View.OnClickListener {

    private Context context;
    TextView tvTimeStart, tvTimeEnd;
    RecyclerView recycler;
    BaseQuickAdapter<ModelBalance, BaseViewHolder> adapter;
    ArrayList<ModelBalance> entities = new ArrayList<>();

    View.OnClickListener okListener = null;
    Date choiceTimeStart = null, choiceTimeEnd = null;
    /**
     * The selected option, or null. choiceIndex holds its position and is -1 when nothing is
     * selected.
     */
    ModelBalance choiceBalance = null;
    int choiceIndex = -1;

    FragmentManager fragmentManager;
    TimePickerView timeStart = null, timeEnd = null;
    TimePickerDialog timeStartDialog = null, timeEndDialog = null;


    String lastTimeStart = "", lastTimeEnd = "";
    ModelBalance lastBalance = null;
    /**
     * Used by the labels and by both getters, so their text always has the form yyyy-MM-dd in the
     * default locale and the getters match what the labels show.
     */
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public BalanceView(Context context) {
        super(context);
        initView(context);
    }

    public BalanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BalanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.main_layout_balance, this);
        tvTimeStart = findViewById(R.id.tvTimeStart);
        tvTimeEnd = findViewById(R.id.tvTimeEnd);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(context, 3));
        // The adapter keeps a reference to entities, so setBalances() refills that same list
        // instead of replacing it.
        adapter = new BaseQuickAdapter<ModelBalance, BaseViewHolder>(R.layout.main_layout_item_balance, entities) {
            @Override
            protected void convert(BaseViewHolder helper, ModelBalance item) {
                helper.setText(R.id.tv, item.txt);
                TextView view = helper.getView(R.id.tv);
                // Highlighting and toggling both match by id, so item ids must not be null.
                if (choiceBalance != null && choiceBalance.id.equals(item.id)) {
                    view.setTextColor(SkinCompatResources.getColor(getContext(), R.color.color_white));
                    view.setBackgroundColor(SkinCompatResources.getColor(getContext(), R.color.color_common_title));
                } else {
                    view.setTextColor(SkinCompatResources.getColor(getContext(), R.color.colorGray66));
                    view.setBackgroundColor(SkinCompatResources.getColor(getContext(), R.color.color_gray_));
                }
            }
        };

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the selected option again clears it, and tapping any other one moves the
                // selection there. The whole list is redrawn so that the old highlight is turned
                // off as well as the new one turned on.
                if (choiceBalance != null && choiceBalance.id.equals(entities.get(position).id)) {
                    choiceBalance = null;
                    choiceIndex = -1;
                } else {
                    choiceBalance = entities.get(position);
                    choiceIndex = position;
                }
                adapter.notifyDataSetChanged();
            }
        });
        recycler.setAdapter(adapter);

        tvTimeStart.setOnClickListener(this);
        tvTimeEnd.setOnClickListener(this);
        findViewById(R.id.view).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.tvOk).setOnClickListener(this);

        // Held in a variable so the same callback goes to the first end picker and to every one
        // rebuilt after a start choice.
        OnTimeSelectListener endTimeSelectListener = new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String text = format.format(date);
                tvTimeEnd.setText(text);
                choiceTimeEnd = date;
            }
        };

        timeStart = createPickerView(null, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String text = format.format(date);
                tvTimeStart.setText(text);
                choiceTimeStart = date;
                // A new start clears any end already picked, since that end may now fall before
                // the start. The end picker is then rebuilt with this date as its minimum.
                tvTimeEnd.setText("结束时间");
                choiceTimeEnd = null;
                timeEnd = createPickerView(date, endTimeSelectListener);
            }
        });

        timeEnd = createPickerView(null, endTimeSelectListener);

        // 年-月-日 选择
        OnDateSetListener endListener = new OnDateSetListener() {
            @Override
            public void onDateSet(TimePickerDialog timePickerDialog, long millseconds) {
                Date date = new Date(millseconds);
                String text = format.format(date);
                tvTimeEnd.setText(text);
                choiceTimeEnd = date;
            }
        };

        timeStartDialog = createDialog(null, new OnDateSetListener() {
            @Override
            public void onDateSet(TimePickerDialog timePickerDialog, long millseconds) {
                Date date = new Date(millseconds);
                String text = format.format(date);
                tvTimeStart.setText(text);
                choiceTimeStart = date;
                tvTimeEnd.setText("结束时间");
                choiceTimeEnd = null;
                // Rebuilding is how the minimum changes, because createDialog sets it only at
                // build time. For example, once a start day is chosen, the new end dialog offers
                // no day before it.
                timeEndDialog = createDialog(date, endListener);
            }
        });
        timeEndDialog = createDialog(null, endListener);
        // The panel starts hidden, and toggle() reveals it.
        hide();
    }

    // 年-月-日 选择
    public TimePickerDialog createDialog(Date date, OnDateSetListener listener) {
        // Every dialog opens on the current time. With a null date there is no lower bound;
        // otherwise the earliest selectable moment is that date's time.
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder()
                .setCallBack(listener)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("选择日期")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setCyclic(false)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setType(Type.YEAR_MONTH_DAY)
                .setThemeColor(SkinCompatResources.getColor(getContext(), R.color.color_common_title))
                .setWheelItemTextNormalColor(SkinCompatResources.getColor(getContext(), R.color.colorGray99))
                .setWheelItemTextSelectorColor(SkinCompatResources.getColor(getContext(), R.color.color_common_title))
                .setWheelItemTextSize(12);
        if (date != null) {
            builder.setMinMillseconds(date.getTime());
        }
        return builder.build();
    }

    public void toggle() {
        if (getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    private void show() {
        setVisibility(View.VISIBLE);
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Leaves choiceBalance as it was, so an option with the same id in the new list stays
     * highlighted.
     */
    public void setBalances(ArrayList<ModelBalance> list) {
        entities.clear();
        entities.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public TimePickerView createPickerView(Date date, OnTimeSelectListener listener) {
        //时间选择器
        Calendar maxDate = Calendar.getInstance();
        // Used only as the upper end of the range, which is set only when date is non-null.
        maxDate.set(2100, Calendar.DECEMBER, 31);
        Resources resource = getResources();
        TimePickerBuilder builder = new TimePickerBuilder(getContext(), listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(13)
                .setTitleSize(13)
                .setSubCalSize(13)
                .setTitleText("请选择日期")
                .setOutSideCancelable(true)
                .isCyclic(false)//是否循环滚动
                .setTitleColor(SkinCompatResources.getColor(getContext(), R.color.color_white))
                .setSubmitColor(SkinCompatResources.getColor(getContext(), R.color.color_white))
                .setSubmitColor(SkinCompatResources.getColor(getContext(), R.color.color_white))
                .setCancelColor(resource.getColor(R.color.color_white))
                .setSubmitColor(SkinCompatResources.getColor(getContext(), R.color.color_common_title))
                .setTitleBgColor(resource.getColor(R.color.color_common_title))
                .setSubmitColor(SkinCompatResources.getColor(getContext(), R.color.color_white))
                .setBgColor(resource.getColor(R.color.color_white))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .setLineSpacingMultiplier(10.0f);
        if (date != null) {
            Calendar minDate = Calendar.getInstance();
            // The lower bound keeps the time of day from date, not just its day.
            minDate.setTime(date);
            builder.setRangDate(minDate, maxDate);
        }
        return builder.build();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvTimeStart) {
            if (timeStartDialog != null) {
                // Both dialogs are shown through fragmentManager, under different fragment tags
                // for start and end.
                timeStartDialog.show(fragmentManager, "1");
            }
        } else if (v.getId() == R.id.tvTimeEnd) {
            if (timeEndDialog != null) {
                timeEndDialog.show(fragmentManager, "2");
            }
        } else if (v.getId() == R.id.tvOk) {
            // OK does not hide the panel; hiding is left to the listener.
            if (okListener != null) {
                okListener.onClick(v);
            }
        } else if (v.getId() == R.id.view || v.getId() == R.id.tvCancel) {
            // Hiding does not reset the dates or the option, so reopening the panel shows the
            // earlier choices.
            hide();
        }
    }

    public void setOkListener(OnClickListener okListener) {
        this.okListener = okListener;
    }

    /**
     * Returns the start as text in the shared format, or an empty string before any start is
     * chosen.
     */
    public String getChoiceTimeStart() {
        if (choiceTimeStart != null) {
            return format.format(choiceTimeStart);
        }
        return "";
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Also empty after a new start has been picked, because picking a start clears the end.
     */
    public String getChoiceTimeEnd() {
        if (choiceTimeEnd != null) {
            return format.format(choiceTimeEnd);
        }
        return "";
    }

    /**
     * Null when nothing is selected, which includes after the selected option was tapped a second
     * time.
     */
    public ModelBalance getChoiceBalance() {
        return choiceBalance;
    }
}
