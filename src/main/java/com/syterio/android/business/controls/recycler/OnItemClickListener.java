/*
 * CommonAdapter passes the tapped row view, its holder, and the adapter position read at tap time.
 */
package com.syterio.android.business.controls.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row tap of {@link CommonAdapter}.
 */
public interface OnItemClickListener {
    void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
}
