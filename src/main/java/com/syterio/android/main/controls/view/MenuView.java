/*
 * A slide-up panel showing one commodity's picture, name, price, description and a QuantityView
 * counter. It inflates its layout into itself and starts hidden. Callers fill it with refresh or
 * toggle, and refreshQuantity re-syncs it from a list of sections. Counter changes go to the outer
 * OnQuantityChangeListener unless judged fast repeat taps, while the close icon, the view with id
 * view and a downward fling all hide the panel. show and hide flip visibility and play a slide
 * animation, and the OnVisibilityListener hears of it when that animation starts; setActivity must
 * be called before the image is tapped or backgroundAlpha is used.
 */
package com.syterio.android.main.controls.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syterio.android.business.network.model.ModelCommodity;
import com.syterio.android.business.util.GlideUtils;
import com.syterio.android.business.util.RepeatClickUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.activity.BigImageActivity;
import com.syterio.android.main.network.model.ModelCommoditySection;

import java.util.ArrayList;

public class MenuView extends LinearLayout {
    private Context context;
    View rootView;
    GestureDetector gestureDetector;
    QuantityView quantityView;
    /**
     * Commodity currently shown; null until the first non-null refresh, and read by the fast-click
     * reset and the image tap.
     */
    private ModelCommodity modelCommodity;
    QuantityView.OnQuantityChangeListener onQuantityChangeListener;
    OnVisibilityListener onVisibilityListener;
    /**
     * Host used to open the full-size image and to change window alpha; set only by setActivity.
     */
    Activity activity;

    public MenuView(Context context) {
        super(context);
        this.init(context);
    }

    public MenuView(Context context, AttributeSet attr) {
        super(context, attr);
        this.init(context);
    }

    public MenuView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        this.init(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void init(Context context) {
        this.context = context;

        // Inflating with this as parent attaches the layout's views to the MenuView and returns
        // this same view, so rootView is the panel that the show and hide animations run on.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.main_layout_menu, this);
        this.quantityView = this.findViewById(R.id.qtv);
        this.quantityView.setChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChange(boolean isAdd, int quantity) {
                // A tap that RepeatClickUtils judges too fast is not passed to the outer listener;
                // QuantityView has already changed its own count, so it is set back to the shown
                // commodity's count.
                if (RepeatClickUtils.isFastClick()) {
                    quantityView.setQuantity(modelCommodity.num);
                    return;
                }

                if (MenuView.this.onQuantityChangeListener != null) {
                    MenuView.this.onQuantityChangeListener.onQuantityChange(isAdd, quantity);
                }
            }
        });

        this.findViewById(R.id.imgClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuView.this.hide();
            }
        });

        this.findViewById(R.id.view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuView.this.hide();
            }
        });

        this.findViewById(R.id.img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modelCommodity != null) {
                    // Opens the full-size view of the current commodity's image; taps before any
                    // refresh do nothing.
                    BigImageActivity.Companion.start(activity, modelCommodity.menu_image);
                }
            }
        });

        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.i("AAA", "onFling");
                // Flings slower than 100 px/s vertically are consumed with no action. Otherwise a
                // downward travel of more than 200 px in raw screen coordinates hides the panel,
                // e.g. a fling from y=300 to y=560 (260 px down); an upward travel of that size is
                // consumed and ignored, and anything shorter falls back to the default handler.
                if (Math.abs(velocityY) < 100.0f) {
                    return true;
                } else if (e2.getRawY() - e1.getRawY() > 200.0f) {
                    Log.i("AAA", "下滑");
                    MenuView.this.hide();
                    return true;
                } else if (e1.getRawY() - e2.getRawY() > 200.0f) {
                    return true;
                } else {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            }
        });

        // Starts hidden, so the first toggle call takes the show branch.
        this.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Feeds events bound for child views to the same detector; when it reports an event
        // handled, the panel takes the gesture over from its children.
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * A null commodity is ignored and the previous one stays shown. The price is prefixed with ¥,
     * e.g. a company_price of 12.5 shows as ¥12.5, and the counter is set to the commodity's num.
     */
    public void refresh(ModelCommodity modelCommodity) {
        if (modelCommodity == null) {
            return;
        }
        this.modelCommodity = modelCommodity;
        ImageView img = this.findViewById(R.id.img);
        GlideUtils.loadBySize(context, modelCommodity.menu_image, img);
        ViewUtils.setText(this, R.id.tvName, modelCommodity.menu_name);
        ViewUtils.setText(this, R.id.tvPrice, String.format("¥%s", modelCommodity.company_price));
        ViewUtils.setText(this, R.id.tvDesc, modelCommodity.menu_describe);

        this.quantityView.setQuantity(modelCommodity.num);
    }

    /**
     * 用列表中对应的商品刷新当前显示
     */
    public void refreshQuantity(ArrayList<ModelCommoditySection> t) {
        if (this.modelCommodity == null) {
            return;
        }

        // Only the first section whose t equals the shown commodity is used; its instance replaces
        // the stored one, so num and the other fields come from the list. With no match the panel
        // is left as it is.
        for (ModelCommoditySection section : t) {
            if (this.modelCommodity.equals(section.t)) {
                this.modelCommodity = section.t;
                this.refresh(this.modelCommodity);
                break;
            }
        }
    }

    public ModelCommodity getModelCommodity() {
        return modelCommodity;
    }

    public void setOnQuantityChangeListener(QuantityView.OnQuantityChangeListener onQuantityChangeListener) {
        this.onQuantityChangeListener = onQuantityChangeListener;
    }

    /**
     * Refreshes before showing, so passing null shows the previously loaded commodity again.
     */
    public void toggle(ModelCommodity modelCommodity) {
        if (this.getVisibility() == GONE) {
            this.refresh(modelCommodity);
            this.show();
        } else {
            this.hide();
        }
    }

    public void show() {
        // Visibility changes at once; the listener is told only when the slide-up animation
        // starts.
        this.setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.slide_up_business);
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
        this.rootView.startAnimation(animation);
    }

    public void hide() {
        // The panel is hidden before the slide-down animation is started, and the listener's false
        // callback comes from that animation's start.
        this.setVisibility(GONE);
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.slide_down_business);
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
        this.rootView.startAnimation(animation);
    }

    public void setOnVisibilityListener(OnVisibilityListener onVisibilityListener) {
        this.onVisibilityListener = onVisibilityListener;
    }

    public void backgroundAlpha(float bgAlpha)

    {
        // Changes the alpha of the whole host window, not just this panel.
        WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        this.activity.getWindow().setAttributes(lp);
    }

    public interface OnVisibilityListener {
        void onChange(boolean isVisible);
    }
}
