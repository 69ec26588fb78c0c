/*
 * Abstract BaseQuickAdapter base bound to BaseViewHolder. Its three constructors pass the layout
 * resource id and optional data list straight to the library superclass, and subclasses supply the
 * abstract methods that BaseQuickAdapter leaves open.
 */
package com.syterio.android.business.controls.recycler;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class CommQuickAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {


    private long mClickItemPosition = 0;

    public CommQuickAdapter(int layoutResId) {
        super(layoutResId);
    }

    public CommQuickAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public CommQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

}
