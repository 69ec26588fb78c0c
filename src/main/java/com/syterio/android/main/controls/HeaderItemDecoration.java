/*
 * Draws a sticky header over a RecyclerView that uses a LinearLayoutManager. On each draw pass it
 * takes the first visible position, inflates the header layout, fills its title from the callback,
 * then measures, lays out and draws it at the list's top padding. When the callback marks that
 * position as a header and the item's bottom edge rises above the title height, the canvas is
 * shifted up so the header slides off. The static currentTag is shared by every instance and is
 * cleared after each pass.
 */
package com.syterio.android.main.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterio.android.main.R;

public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    public static String currentTag = "0";
    private int mTitleHeight; //title的高
    private DecorationCallback callback;
    private LayoutInflater mInflater;


    public HeaderItemDecoration(Context context, DecorationCallback callback) {
        super();
        this.callback = callback;
        Paint textPaint = new Paint();
        // The 30dp title height in pixels: at density 2 this is 60px. It is the threshold for the
        // push-off and the height used for fixed-height headers.
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
        textPaint.setAntiAlias(true);
        mInflater = LayoutInflater.from(context);
    }

    public static void setCurrentTag(String currentTag) {
        HeaderItemDecoration.currentTag = currentTag;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The cast throws if the list uses any other layout manager.
        int firstVisibleItemPosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(firstVisibleItemPosition);
        // 列表为空时没有可见的item
        if (holder == null) {
            return;
        }
        View firstItemView = holder.itemView;
        Log.d("i---->", String.valueOf(firstItemView.getHeight() + firstItemView.getTop()));
        // Tracks whether save() ran, so that restore() is only called to match it.
        boolean canvasSaved = false;
        // The bottom edge of the first item is getTop() plus getHeight().
        if (callback.isHeader(firstVisibleItemPosition) && firstItemView.getHeight() + firstItemView.getTop() < mTitleHeight) {
            c.save();
            canvasSaved = true;
            //移动画布，注意这一步，非常关键
            c.translate(0, firstItemView.getHeight() + firstItemView.getTop() - mTitleHeight);
        }
        drawHeader(parent, firstVisibleItemPosition, c);
        if (canvasSaved)
            c.restore();//恢复画布位置，和上面的canvas.save()配套使用
        Log.d("tag--->", "VS" + currentTag);
        // A tag set through setCurrentTag lasts only until the next draw pass, which resets it to
        // an empty string.
        if (!TextUtils.equals("", currentTag)) {
            currentTag = "";
        }
    }

    /**
     * Inflates a new header view on every call, so this runs once per frame.
     */
    private void drawHeader(RecyclerView parent, int position, Canvas c) {
        //1、新建一个Header的I View
        View headerView = mInflater.inflate(R.layout.main_item_commodity_header, parent, false);
        //2、根据position绑定title
        ((TextView) headerView.findViewById(R.id.tvTitle)).setText(callback.headerStr(position));

        //3、指定Header的View的LayoutParams
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerView.getLayoutParams();
        // Without layout params, the header is given full width and wrap-content height.
        if (layoutParams == null) {
            layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(layoutParams);
        }
        headerView.setLayoutParams(layoutParams);
        //4、测量、给Header的I View指定宽高
        int widthSpec;
        int heightSpec;
        // MATCH_PARENT gets exactly the parent's inner width, WRAP_CONTENT at most that width, and
        // a fixed width gets exactly its own value.
        if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
        } else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.AT_MOST);
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY);
        }
        if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom(), View.MeasureSpec.EXACTLY);
        } else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom(), View.MeasureSpec.AT_MOST);
        } else {
            // A fixed height is replaced by mTitleHeight, so a 40dp header is still measured at
            // 30dp.
            heightSpec = View.MeasureSpec.makeMeasureSpec(mTitleHeight, View.MeasureSpec.EXACTLY);
        }
        headerView.measure(widthSpec, heightSpec);
        //5、范围测量,范围不宜太大，尽量和item一样
        headerView.layout(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getPaddingLeft() + headerView.getMeasuredWidth(), parent.getPaddingTop() + headerView.getMeasuredHeight());
        // Draws onto the canvas, which may still be translated by onDrawOver.
        headerView.draw(c);
    }

    /**
     * isHeader decides whether the push-off applies, and headerStr supplies the title text for a
     * position.
     */
    public interface DecorationCallback {
        /**
         * 判断这个position是否为第一个Title
         */
        boolean isHeader(int itemPosition);

        /**
         * 获取到这个Title显示的字符串
         */
        String headerStr(int itemPosition);
    }
}
