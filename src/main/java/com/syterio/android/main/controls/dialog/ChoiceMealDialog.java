/*
 * Bottom sheet for picking a reservation date in a left list and a meal section in a right list;
 * both are returned through OnItemClickListener when OK is tapped. The constructor takes the date
 * strings and the sections of the starting date, and picks the starting date by matching the
 * stored HomeReserveDate preference. Tapping a date fetches that date's sections for companyId and
 * refills rightEntities in place, so the right adapter, built over the same list, redraws. The OK
 * handler reads both selections from each adapter's click position.
 */
package com.syterio.android.main.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syterio.android.business.controls.recycler.CommonAdapter;
import com.syterio.android.business.controls.recycler.ItemDecoration;
import com.syterio.android.business.controls.recycler.ViewHolder;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.main.R;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.main.network.model.ModelMealSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import skin.support.content.res.SkinCompatResources;

public class ChoiceMealDialog extends Dialog {

    /**
     * Receives the chosen date string, the 1-based section index and the chosen section. The
     * section is null when the section list is empty.
     */
    public interface OnItemClickListener {
        void onItemClick(String reserveDate, int position,ModelMealSection section);
    }

    private OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<String> leftEntities;
    /**
     * The constructor replaces this with the caller's rightList, which is also the list
     * adapterRight displays. loadMeal refills that same instance.
     */
    private ArrayList<ModelMealSection> rightEntities = new ArrayList<>();
    private RecyclerView recyclerLeft, recyclerRight;
    private CommonAdapter<ModelMealSection> adapterRight;
    private CommonAdapter adapterLeft;
    private String reserveDate;
    private TextView tvNoData;

    private int lastChoiceReserveDate;
    /**
     * Index into rightEntities to preselect. -1 means no preselection on first show, and loadMeal
     * resets any out-of-range value to 0.
     */
    private int lastChoiceMeal;
    /**
     * Position in leftEntities of the date selected at open. It stays 0 when the stored date is
     * not in the list.
     */
    private int choiceIndex = 0;
    private int companyId;

    public ChoiceMealDialog(Context context, ArrayList<String> leftList, ArrayList<ModelMealSection> rightList, int reserveDate, int mealSection, int companyId, OnItemClickListener onItemClickListener) {
        super(context, R.style.GBottomDialog);
        this.context = context;
        this.leftEntities = leftList;
        this.rightEntities = rightList;
        this.lastChoiceReserveDate = reserveDate;
        this.lastChoiceMeal = mealSection;
        this.companyId = companyId;
        this.onItemClickListener = onItemClickListener;
        // The stored date is compared by string equality and the first match wins. For example,
        // the list [a, b, c] with stored b gives choiceIndex 1.
        String homeReserveDate = SPStaticUtils.getString("HomeReserveDate");
        for (int i = 0; i < leftList.size(); i++) {
            String s = leftList.get(i);
            if (StringUtils.equals(s, homeReserveDate)) {
                choiceIndex = i;
                break;
            }
        }
        // leftList must not be empty, since get(0) would throw. The map is already initialised
        // here because field initialisers run before the constructor body, whatever their position
        // in the source.
        cacheMealSection.put(leftList.get(choiceIndex), rightList);
    }

    private Map<String, ArrayList<ModelMealSection>> cacheMealSection = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.main_dialog_choice_meal);
        setCanceledOnTouchOutside(true);
        tvNoData = findViewById(R.id.tvNoData);

        recyclerLeft = findViewById(R.id.recyclerLeft);
        recyclerLeft.setLayoutManager(new LinearLayoutManager(context));
        // The row at the adapter's click position gets title-colour text on white; every other row
        // is gray on the meal-gray background.
        adapterLeft = new CommonAdapter<String>(context, com.syterio.android.business.R.layout.item_comm_bottom, leftEntities) {

            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                viewHolder.setText(com.syterio.android.business.R.id.txt, item);

                TextView txt = viewHolder.getView(com.syterio.android.business.R.id.txt);
                if (getClickItemPosition() == position) {
                    txt.setTextColor(SkinCompatResources.getColor(context, com.syterio.android.business.R.color.color_common_title));
                    txt.setBackgroundColor(SkinCompatResources.getColor(context, R.color.color_white));
                } else {
                    txt.setTextColor(SkinCompatResources.getColor(context, com.syterio.android.business.R.color.colorGray99));
                    txt.setBackgroundColor(SkinCompatResources.getColor(context, R.color.color_gray_meal));
                }
            }
        };
        recyclerLeft.setAdapter(adapterLeft);

        ItemDecoration.Builder builderLeft = new ItemDecoration.Builder()
                .setColor(getContext().getResources().getColor(com.syterio.android.business.R.color.color_line))
                .setDividerHeight(1)
                .setPositions(new long[]{0L});
        adapterLeft.setOnItemClickListener(new com.syterio.android.business.controls.recycler.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Redraws every row so convert recomputes the highlight, takes the tapped date,
                // then fetches that date's sections.
                adapterLeft.notifyDataSetChanged();

                if (leftEntities.size() > 0) {
                    reserveDate = leftEntities.get(position);
                }
                loadMeal();
            }
        });

        recyclerRight = findViewById(R.id.recyclerRight);
        recyclerRight.setLayoutManager(new LinearLayoutManager(context));
        // Right rows use bold title-colour text for the clicked position and normal black text for
        // the rest.
        adapterRight = new CommonAdapter<ModelMealSection>(context, com.syterio.android.business.R.layout.item_comm_bottom, rightEntities) {

            @Override
            protected void convert(ViewHolder viewHolder, ModelMealSection item, int position) {
                viewHolder.setText(com.syterio.android.business.R.id.txt, item.meal);

                TextView txt = viewHolder.getView(com.syterio.android.business.R.id.txt);
                if (getClickItemPosition() == position) {
                    txt.setTextColor(SkinCompatResources.getColor(context, com.syterio.android.business.R.color.color_common_title));
                    txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    txt.setTextColor(SkinCompatResources.getColor(context, com.syterio.android.business.R.color.color_black));
                    txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        };

        //开始默认选择的参数
        if (lastChoiceMeal != -1) {
            // With -1 the adapter keeps its own default click position.
            adapterRight.setClickItemPosition(lastChoiceMeal);
        }
        recyclerRight.setAdapter(adapterRight);
        ItemDecoration.Builder builderRight = new ItemDecoration.Builder()
                .setColor(getContext().getResources().getColor(com.syterio.android.business.R.color.color_line))
                .setDividerHeight(1)
                .setPositions(new long[]{0L});
        recyclerRight.addItemDecoration(new ItemDecoration(builderRight));
        adapterRight.setOnItemClickListener(new com.syterio.android.business.controls.recycler.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // This only moves the bold highlight. The chosen section is read when OK is
                // tapped.
                adapterRight.notifyDataSetChanged();
            }
        });

        findViewById(com.syterio.android.business.R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(com.syterio.android.business.R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes once the result is delivered. If anything below throws, it is
                // logged and the dialog stays open for another choice.
                if (onItemClickListener != null) {
                    try {
                        // The left click position indexes leftEntities directly.
                        String reserveDate = leftEntities.get((int) adapterLeft.getClickItemPosition());
                        int item = 0;
                        long clickItemPosition = adapterRight.getClickItemPosition();
                        // When no section is clicked (-1), the first section is used, so -1 gives
                        // index 0 and item 1.
                        if (clickItemPosition == -1) {
                            clickItemPosition = 0;
                        }
                        ModelMealSection entity = null;
                        if(rightEntities.size()>0){
                            entity = rightEntities.get((int) clickItemPosition);
                        }
                        // item is 1-based, so position 2 is reported as 3. It is computed even
                        // when entity stays null because there are no sections.
                        item = (int) (clickItemPosition + 1);
                        onItemClickListener.onItemClick(reserveDate, item,entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                dismiss();
            }
        });
        // The starting date is selected once all listeners are set, and the left list scrolls so
        // that date is visible.
        adapterLeft.setClickItemPosition(choiceIndex);
        recyclerLeft.scrollToPosition(choiceIndex);
        // The empty-state text is shown when the initial section list is empty.
        tvNoData.setVisibility(rightEntities.size() == 0 ? View.VISIBLE : View.GONE);
        adapterLeft.notifyDataSetChanged();
    }

    /**
     * Fetches sections for the current reserveDate and companyId. The response is re-serialised
     * with Gson and read as a JSON object whose keys are section ids and whose values are names,
     * in key order. For example, {"1":"x","2":"y"} yields sections 1 and 2.
     */
    private void loadMeal() {
        HttpUtils.companyMealSection(companyId, reserveDate)
                .subscribe(new ApiCallBack<Object>(getContext()) {
                    @Override
                    public void onNext(Object o) {
                        ArrayList<ModelMealSection> tempList = new ArrayList<>();
                        try {
                            Gson gson = new Gson();
                            String s = gson.toJson(o);
                            JsonParser jsonParser = new JsonParser();
                            JsonObject jsonObject = jsonParser.parse(s).getAsJsonObject();
                            Set<String> keys = jsonObject.keySet();

                            if (keys.size() > 0) {
                                for (String key : keys) {
                                    ModelMealSection mealSection = new ModelMealSection(Integer.parseInt(key), jsonObject.get(key).getAsString());
                                    tempList.add(mealSection);
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure, such as a non-numeric key, is logged. The sections
                            // parsed before it are kept, and the list is still replaced below.
                            e.printStackTrace();
                        }
                        // Cleared and refilled in place because adapterRight holds this same list
                        // instance.
                        rightEntities.clear();
                        rightEntities.addAll(tempList);
                        tvNoData.setVisibility(rightEntities.size() == 0 ? View.VISIBLE : View.GONE);
                        // The previous section index is kept only if it lies in 0..size-1, else
                        // reset to 0. E.g. 2 with two sections becomes 0.
                        if (lastChoiceMeal >= 0 && lastChoiceMeal < rightEntities.size()) {
                        } else {
                            lastChoiceMeal = 0;
                        }
                        // Applies the kept or reset index to the new list before the redraw.
                        adapterRight.setClickItemPosition(lastChoiceMeal);
                        adapterRight.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Replaces the preselection. lastChoiceMeal reaches the right list only if set before onCreate
     * runs, or on the next loadMeal, which range-checks it.
     */
    public void setDefChoicePosition(int lastChoiceReserve, int lastChoiceMeal) {
        this.lastChoiceReserveDate = lastChoiceReserve;
        this.lastChoiceMeal = lastChoiceMeal;
    }

}
