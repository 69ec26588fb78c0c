/*
 * A minus/count/plus counter whose count is kept between 0 and 99 when changed by taps. Each tap
 * changes the stored count and reports it with isAdd to the OnQuantityChangeListener, but the
 * shown number changes only through setQuantity. The one exception is reaching zero by the minus
 * button, which refreshes the display itself.
 */
package com.syterio.android.main.controls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterio.android.main.R;

public class QuantityView extends LinearLayout {
    private Context context;
    ImageView imgLess, imgAdd;
    TextView tvQuantity;
    private int quantity = 0;
    /**
     * Upper limit for plus taps only; setQuantity does not apply it.
     */
    private int quantityMax = 99;
    private OnQuantityChangeListener changeListener;

    public QuantityView(Context context) {
        super(context);
        this.initView(context);
    }

    public QuantityView(Context context, AttributeSet attr) {
        super(context, attr);
        this.initView(context);
    }

    public QuantityView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.main_layout_quantity, this);
        this.imgLess = view.findViewById(R.id.imgLess);
        this.imgAdd = view.findViewById(R.id.imgAdd);
        this.tvQuantity = view.findViewById(R.id.tvQuantity);

        // Runs after the views are found, so the counter starts with a blank count and the minus
        // hidden.
        this.setQuantity(this.quantity);

        this.imgLess.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clamped at zero, so a tap at 0 stays 0 and still reports (false, 0). Only on
                // reaching 0 is the display refreshed, hiding minus; e.g. from 3 the stored count
                // becomes 2 but the text keeps showing 3 until setQuantity is called.
                quantity--;
                if (quantity < 0) {
                    quantity = 0;
                }

                if (quantity == 0) {
                    setQuantity(quantity);
                }

                if (changeListener != null) {
                    changeListener.onQuantityChange(false, quantity);
                }
            }
        });

        this.imgAdd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // At 99 the count stays 99 and the listener still gets (true, 99); the text is not
                // updated here.
                if (quantity < quantityMax) {
                    quantity++;
                }

                if (changeListener != null) {
                    changeListener.onQuantityChange(true, quantity);
                }
            }
        });
    }

    public void setChangeListener(OnQuantityChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
        // Any value of zero or less shows an empty count and hides minus; the value is stored as
        // given, without clamping to 0 or quantityMax.
        if (quantity <= 0) {
            this.imgLess.setVisibility(GONE);
            this.tvQuantity.setText("");
        } else {
            this.imgLess.setVisibility(VISIBLE);
            this.tvQuantity.setText(String.valueOf(quantity));
        }
    }

    public int getQuantity() {
        return this.quantity;
    }

    public interface OnQuantityChangeListener {
        void onQuantityChange(boolean isAdd, int quantity);
    }
}
