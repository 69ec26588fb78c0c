/*
 * Builds a list-style row by inflating a layout into this LinearLayout, with a left icon, left and
 * right texts and a right image. Values from XML attributes are stored in fields first, then the
 * child views are looked up, then the stored values are applied to them, so the constructors must
 * keep that order. Static helpers find a row by id through ViewUtils and change its texts or
 * visibility.
 */
package com.syterio.android.business.controls.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterio.android.business.R;
import com.syterio.android.business.util.ViewUtils;

public class RowItemView extends LinearLayout {
    private Context mContext;

    private String leftText;
    private String rightText;

    private int leftTextColor;
    private int rightTextColor;

    /**
     * A value of -1 hides the left icon; any other value is set as its image resource.
     */
    private int leftImg;
    private TextView leftTextTv;
    private TextView rightTextTv;
    private ImageView imgLeft;
    private ImageView imgRight;
    private boolean showRightImg;

    private View mRootView;

    /**
     * No attributes are read here, so the fields keep Java defaults: null texts, color 0, leftImg
     * 0 and showRightImg false.
     */
    public RowItemView(Context context) {
        super(context);
        initView(context);
        initializeState();
    }

    public RowItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttrs(context, attributeSet);
        initView(context);
        initializeState();
    }

    private void initAttrs(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RowItemView);
            // Defaults when an attribute is absent: no left icon (-1), black left text, gray right
            // text, and a visible right image.
            leftImg = typedArray.getResourceId(R.styleable.RowItemView_item_left_img, -1);
            leftText = typedArray.getString(R.styleable.RowItemView_item_left_text);
            rightText = typedArray.getString(R.styleable.RowItemView_item_right_text);
            leftTextColor = typedArray.getColor(R.styleable.RowItemView_item_left_text_color,
                    getResources().getColor(R.color.color_black));
            rightTextColor = typedArray.getColor(R.styleable.RowItemView_item_right_text_color,
                    getResources().getColor(R.color.color_gray));
            showRightImg = typedArray.getBoolean(R.styleable.RowItemView_item_show_right_img, true);
            // The TypedArray is recycled only after every value has been copied into fields.
            typedArray.recycle();
        }
    }


    private void initView(Context context) {
        mContext = context;
        // Inflating with this view as the root attaches the layout's children to this view and
        // returns this view, so mRootView is the row itself.
        mRootView = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_row_item_view, this);
        imgLeft = mRootView.findViewById(R.id.img);
        imgRight = mRootView.findViewById(R.id.imgRight);
        leftTextTv = mRootView.findViewById(R.id.tvLeft);
        rightTextTv = mRootView.findViewById(R.id.tvRight);
    }

    private void initializeState() {
        initText();
    }

    private void initText() {
        if (leftImg == -1) {
            imgLeft.setVisibility(View.GONE);
        } else {
            imgLeft.setVisibility(View.VISIBLE);
            imgLeft.setImageResource(leftImg);
        }

        imgRight.setVisibility(showRightImg ? View.VISIBLE : View.GONE);

        leftTextTv.setText(leftText);
        rightTextTv.setText(rightText);

        leftTextTv.setTextColor(leftTextColor);
        rightTextTv.setTextColor(rightTextColor);
    }

    /**
     * Only the shown text changes; the leftText field keeps its XML value.
     */
    public void setLeftStr(String leftStr) {
        leftTextTv.setText(leftStr);
    }

    public void setRight(String rightString) {
        rightTextTv.setText(rightString);
    }

    /**
     * The view found for the id in the given object is used as a RowItemView.
     */
    public static void setLeftString(Object object, @IdRes int id, String leftText) {
        RowItemView rowItemView = ViewUtils.findViewById(object, id);
        rowItemView.setLeftStr(leftText);
    }

    public static RowItemView setRightString(Object object, @IdRes int id, String rightText) {
        RowItemView rowItemView = ViewUtils.findViewById(object, id);
        rowItemView.setRight(rightText);
        // The row is returned so the caller can make further changes to it.
        return rowItemView;
    }


    public static void setTvString(Object object, @IdRes int id, String leftText, String rightText) {
        RowItemView rowItemView = ViewUtils.findViewById(object, id);
        rowItemView.setLeftStr(leftText);
        rowItemView.setRight(rightText);
    }

    public static void setViewVisible(Object object, @IdRes int id, int visibleType) {
        RowItemView rowItemView = ViewUtils.findViewById(object, id);
        rowItemView.setVisibility(visibleType);
    }
}
