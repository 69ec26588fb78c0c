/*
 * Bottom-anchored, full-width selection dialog that lists ModelDialog items in a RecyclerView,
 * highlights one row and reports it when OK is pressed. The adapter holds the chosen position. The
 * row-tap handler here only redraws the list, so convert restyles whichever row matches that
 * position. tvOk dismisses and passes the entity at the adapter's position to the listener.
 * tvCancel dismisses and forwards the click to an optional cancel listener. Views are built in
 * onCreate, so setHeight works only after the dialog has been created.
 */
package com.syterio.android.business.controls.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.syterio.android.business.R;
import com.syterio.android.business.controls.recycler.CommonAdapter;
import com.syterio.android.business.controls.recycler.ItemDecoration;
import com.syterio.android.business.controls.recycler.ViewHolder;
import com.syterio.android.business.util.ViewUtils;

import java.util.ArrayList;

import skin.support.content.res.SkinCompatResources;

public class CommBottomDialog<T extends CommBottomDialog.ModelDialog> extends Dialog {

    private RecyclerView recycler;
    private CommonAdapter adapter;
    private Context context;
    private String title;
    /**
     * Row highlighted at start; -1 leaves the adapter's own default position.
     */
    private int defChoicePosition;
    private OnItemClickListener onSelectListener;
    private long lastClickPosition = -1;
    private ArrayList<T> entities;
    private View.OnClickListener cancelListener;
    private boolean isHasCancel = true;

    public CommBottomDialog(Context context, String title, int defChoicePosition, ArrayList<T> entities, OnItemClickListener onSelectListener) {
        super(context, R.style.GBottomDialog);
        this.context = context;
        this.title = title;
        this.defChoicePosition = defChoicePosition;
        this.entities = entities;
        this.onSelectListener = onSelectListener;
    }

    /**
     * defChoicePosition is left at 0 here, so this form starts with the first item highlighted.
     */
    public CommBottomDialog(Context context, String title, ArrayList<T> entities, OnItemClickListener onSelectListener) {
        super(context, R.style.GBottomDialog);
        this.context = context;
        this.title = title;
        this.entities = entities;
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the window at the bottom edge at full screen width, with the height following
        // the content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_comm_bottom);
        setCanceledOnTouchOutside(true);
        ViewUtils.setText(this, R.id.tvTitle, title);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommonAdapter<T>(context, R.layout.item_comm_bottom, entities) {
            @Override
            protected void convert(ViewHolder holder, T dialog, int position) {
                holder.setText(R.id.txt, dialog.getTxt());
                TextView tv = holder.getView(R.id.txt);
                // 选中项高亮加粗
                if (getClickItemPosition() == position) {
                    // Colours are resolved through SkinCompatResources so that they follow the
                    // active skin.
                    tv.setTextColor(SkinCompatResources.getColor(CommBottomDialog.this.context, R.color.color_common_title));
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    tv.setTextColor(SkinCompatResources.getColor(CommBottomDialog.this.context, R.color.color_black));
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        };
        // Only -1 skips the preset; 0 selects the first row.
        if (defChoicePosition != -1) {
            adapter.setClickItemPosition(defChoicePosition);
        }
        recycler.setAdapter(adapter);

        //设置分割线
        ItemDecoration.Builder builder = new ItemDecoration.Builder()
                .setColor(getContext().getResources().getColor(R.color.color_line))
                .setDividerHeight(1f)
                .setPositions(new long[]{0});
        ItemDecoration itemDecoration = new ItemDecoration(builder);
        recycler.addItemDecoration(itemDecoration);
        adapter.setOnItemClickListener(new com.syterio.android.business.controls.recycler.OnItemClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Redraws every row so that convert re-checks which position matches the adapter's
                // click position, restyling both the old and the new highlight.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the optional cancel listener.
                dismiss();
                if (cancelListener != null) cancelListener.onClick(v);
            }
        });
        findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog closes even when nothing is reported; with an empty list the listener
                // is never called.
                if (onSelectListener != null && entities.size() > 0) {
                    // The adapter position is a long and is narrowed to int to index entities.
                    long position = adapter.getClickItemPosition();
                    lastClickPosition = position;
                    onSelectListener.onItemClick(entities.get((int) position));
                }
            }
        });


    }

    /**
     * Caps the list at 280dp once there are 5 or more items, otherwise gives 56dp per row. For
     * example, 3 items give 168dp and 7 items give 280dp. Because 5 × 56 = 280, the height does
     * not jump at the threshold. recycler must already be set by onCreate.
     */
    public void setHeight() {
        ViewGroup.LayoutParams layoutParams = recycler.getLayoutParams();
        if (adapter.getItemCount() >= 5) {
            layoutParams.height = SizeUtils.dp2px(280);
        } else {
            layoutParams.height = SizeUtils.dp2px(adapter.getItemCount() * 56);
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Callback that receives the chosen item itself rather than its position.
     */
    public interface OnItemClickListener<T extends ModelDialog> {
        void onItemClick(T item);
    }

    /**
     * Contract for list items; of these methods, the dialog itself reads only getTxt.
     */
    public interface ModelDialog {
        String getId();

        int getId_();

        String getTxt();

        String getTag();
    }
}
