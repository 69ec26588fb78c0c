/*
 * Shows a full-width cart sheet pinned to the bottom of the screen, with one row per entry showing
 * its name, price and a quantity control. onCreate builds the adapter over the entities list.
 * refreshData replaces that list's contents in place, so the adapter shows new rows without being
 * rebuilt. refreshData may run before onCreate, and its rows then appear when the adapter is first
 * bound.
 */
package com.syterio.android.main.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syterio.android.business.network.model.ModelCart;
import com.syterio.android.main.R;
import com.syterio.android.main.controls.view.QuantityView;

import java.util.ArrayList;

public class CartDialog extends Dialog {

    BaseQuickAdapter<ModelCart, BaseViewHolder> adapter;
    /**
     * The dialog owns this list and shares it with the adapter by reference. refreshData must
     * change its contents rather than assign a new list, or the adapter would keep the old one.
     */
    ArrayList<ModelCart> entities = new ArrayList<>();
    RecyclerView recycler;

    public CartDialog(Context context) {
        super(context, R.style.GBottomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.main_layout_cart);
        recycler = findViewById(R.id.recycler);
        adapter = new BaseQuickAdapter<ModelCart, BaseViewHolder>(R.layout.main_item_cart, entities) {
            @Override
            protected void convert(BaseViewHolder helper, ModelCart item) {
                helper.setText(R.id.tvName, item.menu_name);
                // %s formats whatever price holds after a yen sign, so a price of 12.5 is shown as
                // ¥12.5.
                helper.setText(R.id.tvPrice, String.format("¥%s", item.price));
                QuantityView quantityView = helper.getView(R.id.qtv);
                // The quantity is set from the model on every bind because rows are recycled and
                // would otherwise keep an earlier row's count.
                quantityView.setQuantity(item.num);
                quantityView.setChangeListener(new QuantityView.OnQuantityChangeListener() {
                    @Override
                    public void onQuantityChange(boolean isAdd, int quantity) {

                    }
                });
            }
        };
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        findViewById(R.id.llClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    public void refreshData(ArrayList<ModelCart> modelCart) {
        entities.clear();
        entities.addAll(modelCart);
        // adapter stays null until onCreate has run. The new data still lands in entities and is
        // displayed once the adapter is created over it.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
