package com.syterio.android.business.controls.recycler;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Row holder of {@link CommonAdapter}: the list library's holder (cached look-ups, setText,
 * setImageResource) under the name CommonAdapter's rows use.
 */
public class ViewHolder extends BaseViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
