/*
 * A cart panel that lists ModelCart rows under business-name headers, with a quantity control on
 * each row and a clear button. Quantity changes are turned into a ModelCommodity and passed to
 * OnEditListener, and the clear button forwards to clearListener; the view itself changes no cart
 * data. The panel starts gone and is opened and closed by show(), hide() or toggle(), each of
 * which starts a slide animation whose start callback reports the new visibility to
 * onVisibilityListener. A fast downward fling over the panel, even one that starts on a row, hides
 * it.
 */
package com.syterio.android.main.controls.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syterio.android.business.controls.recycler.DividerDecoration;
import com.syterio.android.business.controls.recycler.NormalDecoration;
import com.syterio.android.business.network.model.ModelCart;
import com.syterio.android.business.network.model.ModelCommodity;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.main.R;

import java.util.ArrayList;

public class CartView extends LinearLayout {

    private Context context;
    BaseQuickAdapter<ModelCart, BaseViewHolder> adapter;
    RecyclerView recycler;
    View rootView;
    ArrayList<ModelCart> entities = new ArrayList<>();
    GestureDetector gestureDetector;
    View.OnClickListener clearListener = null;
    OnEditListener onEditListener = null;

    public CartView(Context context) {
        super(context);
        init(context);
    }

    public CartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reuses the callback type from MenuView; it receives true on show and false on hide.
     */
    MenuView.OnVisibilityListener onVisibilityListener;

    private void init(Context context) {
        this.context = context;

        // Being clickable, the panel consumes taps on its empty areas instead of letting them pass
        // to views behind it.
        setClickable(true);
        // Inflating with this as the root returns this view, so rootView is the panel itself and
        // the animations move the whole panel.
        rootView = LayoutInflater.from(context).inflate(R.layout.main_layout_cart, this);
        recycler = rootView.findViewById(R.id.recycler);
        adapter = new BaseQuickAdapter<ModelCart, BaseViewHolder>(R.layout.main_item_cart, entities) {

            @Override
            protected void convert(BaseViewHolder helper, final ModelCart item) {
                helper.setText(R.id.tvName, item.menu_name);
                // The price text is the price's string form after the ¥ sign, for example 12.5
                // gives ¥12.5.
                helper.setText(R.id.tvPrice, String.format("¥%s", item.price));
                QuantityView view = helper.getView(R.id.qtv);
                view.setQuantity(item.num);
                // Set on every bind with the current item captured, so the row reports for the
                // item it shows now.
                view.setChangeListener(new QuantityView.OnQuantityChangeListener() {
                    @Override
                    public void onQuantityChange(boolean increase, int quantity) {
                        if (onEditListener != null) {
                            // Each change builds a fresh commodity that carries the cart row's id
                            // as sCardId and its cookbook_id as id, with its price as text in both
                            // price fields.
                            ModelCommodity commodity = new ModelCommodity();
                            commodity.menu_id = item.menu_id;
                            commodity.id = item.cookbook_id;
                            commodity.sCardId = item.id;
                            commodity.menu_price = item.price + "";
                            commodity.company_price = item.price + "";
                            onEditListener.editListener(increase, quantity, commodity);
                        }
                    }
                });
            }
        };
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        NormalDecoration decoration = new NormalDecoration() {
            @Override
            public String getHeaderName(int pos) {
                // The header key for each row is its business name, and the header view below
                // shows the same name.
                return entities.get(pos).business_name;
            }
        };
        decoration.setOnDecorationHeadDraw(new NormalDecoration.OnDecorationHeadDraw() {
            @Override
            public View getHeaderView(int position) {
                // Inflated with no parent, and a new view is made on each call.
                View view = LayoutInflater.from(context).inflate(R.layout.main_item_cart_header, null);
                ViewUtils.setText(view, R.id.tvBusinessName, entities.get(position).business_name);
                return view;
            }
        });
        recycler.addItemDecoration(decoration);
        recycler.addItemDecoration(new DividerDecoration(context, 0, 1, getResources().getColor(R.color.color_common_bg)));
        rootView.findViewById(R.id.llClear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearListener != null) {
                    clearListener.onClick(v);
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.i("AAA", "onFling");
                // A fling slower than 100 px/s vertically still returns true, which intercepts the
                // gesture without hiding the panel.
                if (Math.abs(velocityY) < 100) {
                    return true;
                }
                // A distance in raw screen pixels. A drag of more than 200 px downward hides the
                // panel, and one of more than 200 px upward is consumed without any action.
                float flingDistance = 200;
                if (e2.getRawY() - e1.getRawY() > flingDistance) {
                    Log.i("AAA", "下滑");
                    hide();
                    return true;
                } else if (e1.getRawY() - e2.getRawY() > flingDistance) {
                    return true;
                }
                // Fast flings shorter than the threshold in either direction fall back to the
                // default result, which does not claim the event.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch passes through the detector before the rows see it. Only a true result from
        // onFling leads to interception, at the finger lift, so the row then gets a cancel instead
        // of a click.
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * Refills the list the adapter holds instead of swapping it out.
     */
    public void refreshData(ArrayList<ModelCart> list) {
        entities.clear();
        entities.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void toggle() {
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        // Visibility is set before the animation starts, so the listener is told of the new state
        // after it is already in place.
        setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_up_business);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (onVisibilityListener != null) {
                    onVisibilityListener.onChange(true);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation);
    }

    public void hide() {
        // Hiding also sets visibility first and then runs the slide-down animation.
        setVisibility(GONE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_down_business);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (onVisibilityListener != null) {
                    onVisibilityListener.onChange(false);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation);
    }

    public void setOnVisibilityListener(MenuView.OnVisibilityListener onVisibilityListener) {
        this.onVisibilityListener = onVisibilityListener;
    }

    public void setClearListener(View.OnClickListener clearListener) {
        this.clearListener = clearListener;
    }

    public void setEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    /**
     * Receives whether the control went up or down, the new quantity, and the commodity built from
     * that row.
     */
    public interface OnEditListener {
        void editListener(boolean increase, int quantity, ModelCommodity commodity);
    }
}
