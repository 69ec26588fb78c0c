/*
 * Subclasses supply convert, which onBindViewHolder calls with the row's item from mDatas and its
 * position. Each holder is inflated from mLayoutId and gets a single click listener when it is
 * created. On a tap, that listener reads the holder's current adapter position, stores it as the
 * click item position and forwards the tap. mDatas is held by reference, and notifyDataChanged
 * swaps in a new list and redraws every row.
 */
package com.syterio.android.business.controls.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list, one layout for every row. It remembers the last tapped row
 * (the click item position), which lists use to highlight the choice.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    /**
     * Starts at 0, so row 0 counts as chosen until a tap or setClickItemPosition changes it;
     * nothing here redraws rows when it changes.
     */
    private long clickItemPosition = 0;
    private OnItemClickListener onItemClickListener;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mDatas = datas;
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the position at click time, not at creation, keeps it correct after rows
                // are inserted or moved; NO_POSITION during a pending layout is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                clickItemPosition = position;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public long getClickItemPosition() {
        return clickItemPosition;
    }

    public void setClickItemPosition(long clickItemPosition) {
        this.clickItemPosition = clickItemPosition;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows another list.
     */
    public void notifyDataChanged(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }
}
