/*
 * Shows one row per restaurant with three star ratings and a review text, lets the user edit them,
 * and posts the whole list back. loadIntent fetches the rows for the current company into
 * entities, the same list the adapter binds. The rating and text listeners write each edit
 * straight into the bound ModelAppraise and set isChange. submitAppraise serializes that same list
 * with Gson, so what is posted is whatever the listeners have written; before any edit it only
 * shows a prompt dialog.
 */
package com.syterio.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.recycler.DividerDecoration;
import com.syterio.android.business.controls.view.EmptyView;
import com.syterio.android.business.controls.view.RatingBar;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.util.GlideUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.main.network.model.ModelAppraise;

import java.util.ArrayList;

public class AppraiseActivity extends LonelyBaseActivity implements RatingBar.OnRatingChangeListener {

    /**
     * Passes no extras; the company is read from UserCenter when the data loads.
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, AppraiseActivity.class);
        activity.startActivity(intent);
    }

    RecyclerView recycler;
    BaseQuickAdapter<ModelAppraise, BaseViewHolder> adapter;
    EmptyView emptyView;

    ModelAppraise mModelAppraise = null;
    /**
     * The adapter is built over this list, so rows are added to it in place and the adapter is
     * then notified. Submission serializes this same list.
     */
    ArrayList<ModelAppraise> entities = new ArrayList<>();

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_appraise, true, true);
    }

    @Override
    protected void initView() {
        recycler = findViewById(R.id.recycler);
        emptyView = new EmptyView(currentActivity);
        emptyView.setEmptyTxt("暂无余额记录");
        setActivityTitle("餐厅评价");

        findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAppraise();
            }
        });
    }

    /**
     * Set by any rating or text edit in any row and never reset here; it is the only gate on
     * whether submitAppraise sends anything.
     */
    boolean isChange = false;

    /**
     * Sends every row as one JSON array under the current company id. On success a dialog closes
     * the activity when confirmed; errors are left to ApiCallBack.
     */
    private void submitAppraise() {
        if (!isChange) {
            // The dialog's button has no action of its own beyond what ConfirmDialog does.
            ConfirmDialog.show(currentActivity, "请填写餐厅评价", R.mipmap.ic_confirm_2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            // Rows the user never touched are included with their loaded values.
            String mJson = new Gson().toJson(entities);
            log(mJson);
            HttpUtils.setEvaluate(UserCenter.getInstance().getCompanyId(),
                    mJson).subscribe(new ApiCallBack<Object>(
                    currentActivity) {

                @Override
                public void onNext(Object mList) {
                    ConfirmDialog.show(currentActivity, "评价成功", R.mipmap.ic_confirm_6, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentActivity.finish();
                        }
                    });

                }
            });
        }
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // The empty view shows while entities is empty, for example until the evaluate response
        // arrives.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        recycler.setAdapter(adapter = createCommonAdapter());
        adapter.setEmptyView(emptyView);
        recycler.addItemDecoration(new DividerDecoration(currentActivity, 0,
                0, getResources().getColor(R.color.no_color)));
    }

    private BaseQuickAdapter<ModelAppraise, BaseViewHolder> createCommonAdapter() {
        return new BaseQuickAdapter<ModelAppraise, BaseViewHolder>(R.layout.main_item_appraise, entities) {

            @Override
            protected void convert(BaseViewHolder helper, final ModelAppraise item) {

                GlideUtils.loadImage(currentActivity, item.getBusiness_logo(), helper.getView(R.id.img));
                helper.setText(R.id.tvName, item.getBusiness_name());

                RatingBar rb1 = helper.getView(R.id.rb1);
                RatingBar rb2 = helper.getView(R.id.rb2);
                RatingBar rb3 = helper.getView(R.id.rb3);

                final TextView tvTip1 = helper.getView(R.id.tvTip1);
                final TextView tvTip2 = helper.getView(R.id.tvTip2);
                final TextView tvTip3 = helper.getView(R.id.tvTip3);

                final TextView tvWords = helper.getView(R.id.tvWords);
                final EditText edtInput = helper.getView(R.id.edt_input);

                // Scores arrive as strings; Float.parseFloat throws on null or non-numeric text,
                // so quality, prescription and service_score must each hold a number such as "4".
                rb1.setStar(Float.parseFloat(item.getQuality()));
                rb2.setStar(Float.parseFloat(item.getPrescription()));
                rb3.setStar(Float.parseFloat(item.getService_score()));

                // The tips mirror the loaded stars, so a loaded "4" shows its tip without any user
                // action.
                setRatingBarTipStr(tvTip1, Float.parseFloat(item.getQuality()));
                setRatingBarTipStr(tvTip2, Float.parseFloat(item.getPrescription()));
                setRatingBarTipStr(tvTip3, Float.parseFloat(item.getService_score()));

                // A reused row still carries the watcher of the item it showed before; it is taken
                // off first so neither this setText nor later typing writes into that item.
                TextWatcher oldWatcher = (TextWatcher) edtInput.getTag(R.id.edt_input);
                if (oldWatcher != null) {
                    edtInput.removeTextChangedListener(oldWatcher);
                }
                // Set while no watcher is attached, so loading saved content neither sets isChange
                // nor writes back into the item.
                edtInput.setText(item.getContent());
                // The counter only shows the length, e.g. 12 characters gives "12/500"; nothing
                // here limits the length.
                tvWords.setText(edtInput.length() + "/500");

                // Listeners are replaced on every bind and capture this row's item and tip view.
                // The score is cast to int before storing, so 3.5 is stored as "3", while the tip
                // for 3.5 is empty.
                rb1.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChange(RatingBar ratingBar, float ratingScore) {
                        setRatingBarTipStr(tvTip1, ratingScore);
                        item.setQuality(String.valueOf((int) ratingScore));
                        isChange = true;
                    }
                });
                rb2.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChange(RatingBar ratingBar, float ratingScore) {
                        setRatingBarTipStr(tvTip2, ratingScore);
                        item.setPrescription(String.valueOf((int) ratingScore));
                        isChange = true;


                    }
                });
                rb3.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChange(RatingBar ratingBar, float ratingScore) {
                        setRatingBarTipStr(tvTip3, ratingScore);
                        item.setService_score(String.valueOf((int) ratingScore));
                        isChange = true;
                    }
                });
                // Each change copies the full field text into the item and refreshes the counter.
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        isChange = true;
                        tvWords.setText(s.length() + "/500");
                        item.setContent(String.valueOf(edtInput.getText()));
                    }
                };
                edtInput.addTextChangedListener(watcher);
                // Kept under the edt_input id so the next bind of this view can find and remove
                // it.
                edtInput.setTag(R.id.edt_input, watcher);
            }
        };
    }


    @Override
    protected void loadIntent(Intent intent) {
        super.loadIntent(intent);

        // Results are appended to entities, which starts empty, and the adapter is then refreshed.
        HttpUtils.evaluate(UserCenter.getInstance().getCompanyId()).subscribe(new ApiCallBack<ArrayList<ModelAppraise>>(
                currentActivity) {

            @Override
            public void onNext(ArrayList<ModelAppraise> mList) {
                entities.addAll(mList);
                adapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    public void onRatingChange(RatingBar ratingBar, float ratingScore) {

    }


    //按星级设置提示文字和颜色
    private void setRatingBarTipStr(TextView tvTip, float rating) {
        // Both values are resolved at the end; e.g. 4.0 gives "赞" in color_red.
        int CommColor;
        String CommStr;
        // Only exact whole ratings 1 to 5 match a branch. Any other value, e.g. 0 (not rated yet)
        // or 2.5, shows no tip.
        if (rating == 1.0f) {
            CommColor = R.color.color_common_gray;
            CommStr = "极差";
        } else if (rating == 2.0f) {
            CommColor = R.color.color_common_gray;
            CommStr = "差";
        } else if (rating == 3.0f) {
            CommColor = R.color.color_yellow;
            CommStr = "普通";
        } else if (rating == 4.0f) {
            CommColor = R.color.color_red;
            CommStr = "赞";
        } else if (rating == 5.0f) {
            CommColor = R.color.color_red;
            CommStr = "超赞";
        } else {
            CommColor = R.color.color_red;
            CommStr = "";
        }
        tvTip.setText(CommStr);
        // The fallback branch still sets color_red, so an empty tip also gets that color.
        tvTip.setTextColor(getResources().getColor(CommColor));
    }
}
