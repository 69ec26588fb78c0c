/*
 * Bottom sheet with a checkbox list of four fixed meal-section items; the user ticks any number of
 * them and confirms. Ticked items live in choiceWeek, a TreeMap from item id to label, so the map
 * handed to OnBottomChoiceWeekListener is ordered by id. Each constructor copies any starting
 * selection, fills the items and builds the view at once rather than in onCreate. Every dismissal,
 * including one through Complete, calls the cancel listener with a null view.
 */
package com.syterio.android.main.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syterio.android.business.controls.dialog.CommBottomDialog;
import com.syterio.android.business.controls.recycler.CommonAdapter;
import com.syterio.android.business.controls.recycler.ItemDecoration;
import com.syterio.android.business.controls.recycler.ViewHolder;
import com.syterio.android.main.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class ChoiceMealSectionDialog extends Dialog {

    private TextView cancelView;
    private TextView completeView;
    private TextView tvTitle;
    private CommonAdapter commonAdapter;
    private OnBottomChoiceWeekListener completeListener;
    private RecyclerView mRecyclerView;
    private String title;
    private ArrayList<ModelItem> modelItems = new ArrayList<>();
    /**
     * Callers' maps are copied in with putAll, so ticking here leaves the caller's map untouched.
     */
    private TreeMap<Integer, String> choiceWeek = new TreeMap<>();
    private View.OnClickListener cancelListener;
    /**
     * Caps the list height at five 56dp rows.
     */
    private long MAX_ITEM = 5;

    public ChoiceMealSectionDialog(@NonNull Context context, String title, OnBottomChoiceWeekListener completeListener) {
        super(context, R.style.BottomDialog);
        this.title = title;
        this.completeListener = completeListener;
        initData();
        initView();
    }

    /**
     * A null map starts the dialog with nothing ticked.
     */
    public ChoiceMealSectionDialog(@NonNull Context context, String title, TreeMap<Integer, String> choiceWeek, OnBottomChoiceWeekListener completeListener) {
        super(context, R.style.BottomDialog);
        this.title = title;
        this.cancelListener = cancelListener;
        this.completeListener = completeListener;
        if (choiceWeek != null) {
            this.choiceWeek.putAll(choiceWeek);
        }
        initData();
        initView();
    }

    /**
     * This form takes no title, so the layout's own title text stays.
     */
    public ChoiceMealSectionDialog(@NonNull Context context, TreeMap<Integer, String> choiceWeek, View.OnClickListener cancelListener,
                                   OnBottomChoiceWeekListener completeListener) {
        super(context, R.style.BottomDialog);
        this.cancelListener = cancelListener;
        this.completeListener = completeListener;
        if (choiceWeek != null) {
            this.choiceWeek.putAll(choiceWeek);
        }
        initData();
        initView();
    }

    /**
     * Ids 1 to 4 become the keys stored in choiceWeek when an item is ticked.
     */
    private void initData() {
        modelItems.add(new ModelItem(1, "早餐"));
        modelItems.add(new ModelItem(2, "午餐"));
        modelItems.add(new ModelItem(3, "商城"));
        modelItems.add(new ModelItem(4, "晚餐"));
    }

    private void initView() {
        // Views are looked up while still in the constructor, so all fields are set before show()
        // is called.
        setContentView(R.layout.main_dialog_bottom_choice_week);//设置布局
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRecyclerView = findViewById(R.id.recyclerView);
        cancelView = findViewById(R.id.cancel);
        completeView = findViewById(R.id.complete);
        tvTitle = findViewById(R.id.tvTitle);
        if (!StringUtils.isTrimEmpty(title)) {
            tvTitle.setText(title);
        }
        setAdapter();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one tick is required. With none, a short toast appears and the dialog
                // stays open.
                if (choiceWeek.size() == 0) {
                    ToastUtils.showShort("请至少选择一个");
                    return;
                }
                dismiss();

                if (completeListener != null) {
                    // The dialog's own map instance is passed, not a copy.
                    completeListener.onClick(choiceWeek);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onClick(null);
                }
            }
        });
    }

    private void setAdapter() {
        commonAdapter = new CommonAdapter<ModelItem>(getContext(), R.layout.main_dialog_item_choice_week, modelItems) {
            @Override
            protected void convert(ViewHolder holder, ModelItem model, int position) {
                holder.setText(R.id.name, model.getTxt());
                CheckBox check = holder.getView(R.id.check);
                // The old listener is removed before setChecked, so restoring a recycled row's
                // state does not write into choiceWeek.
                check.setOnCheckedChangeListener(null);
                // The checkbox state is rebuilt from choiceWeek on every bind rather than stored
                // in the view.
                check.setChecked(choiceWeek.containsKey(model.getId_()));
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int id_ = model.getId_();
                        String txt = model.getTxt();
                        // Ticking adds the id and label; unticking removes the id, which does
                        // nothing if it is absent.
                        if (isChecked) {
                            choiceWeek.put(id_, txt);
                        } else {
                            choiceWeek.remove(id_);
                        }
                    }
                });
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // The height is fixed in dp as item count times 56, capped at MAX_ITEM rows. For example,
        // 4 items give 224dp and 7 would give 280dp.
        if (commonAdapter.getItemCount() >= MAX_ITEM) {
            layoutParams.height = SizeUtils.dp2px(MAX_ITEM * 56);
        } else {
            layoutParams.height = SizeUtils.dp2px(commonAdapter.getItemCount() * 56);
        }
        ItemDecoration.Builder builder = new ItemDecoration.Builder()
                .setColor(getContext().getResources().getColor(R.color.color_line))
                .setDividerHeight(1)
                .setPositions(new long[]{0L});
        mRecyclerView.addItemDecoration(new ItemDecoration(builder));
        mRecyclerView.setAdapter(commonAdapter);
    }

    public interface OnBottomChoiceWeekListener {
        /**
         * 点击事件
         */
        void onClick(TreeMap<Integer, String> checkWeeks);
    }

    /**
     * Replaces the listener that is read when Complete is tapped, so it can be changed after
     * construction.
     */
    public void setCompleteOnClickListener(OnBottomChoiceWeekListener completeListener) {
        this.completeListener = completeListener;
    }


    /**
     * Only id_ and txt are set. getId returns null because nothing here assigns id, and getTag
     * always returns null.
     */
    static class ModelItem implements CommBottomDialog.ModelDialog {

        private int id_;
        private String txt;
        private String id;

        public ModelItem(int id_, String txt) {
            this.id_ = id_;
            this.txt = txt;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getId_() {
            return id_;
        }

        @Override
        public String getTxt() {
            return txt;
        }

        @Override
        public String getTag() {
            return null;
        }
    }
}
