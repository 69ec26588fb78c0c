/*
 * Measures an image view so that its height follows the width it is given, scaled by the
 * drawable's intrinsic height-to-width ratio, which keeps the picture unstretched. Without a
 * drawable the standard image view measuring applies.
 */
package com.syterio.android.business.controls.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可以指定自动调整大小的图片，图片的大小由里面的图片自动调整，不会有拉伸问题。默认高度由定宽度按图片长宽比例调整。
 */
public class ResizableImageView extends AppCompatImageView {
    @SuppressWarnings("UnusedDeclaration")
    public ResizableImageView(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以宽定高
        Drawable d = getDrawable();
        if (d != null) {
            // The width is taken from the spec size whatever its mode, and the height spec is
            // ignored. For example, width 300 with a 200x100 drawable gives ceil(300*100/200) =
            // 150.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            //根据图片比例设置高，向上取整
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
