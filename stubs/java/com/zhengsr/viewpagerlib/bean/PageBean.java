/*
 * Stand-in for viewpagerlib (com.zhengsr.viewpagerlib), which the registry does not serve.
 * Written for this project from its callers: only the members the app's code calls.
 */
package com.zhengsr.viewpagerlib.bean;

import android.view.View;

import com.zhengsr.viewpagerlib.indicator.NormalIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * What a GlideViewPager shows: one page per data item, the indicator that follows the pages, and
 * the view that appears only on the last page.
 */
public class PageBean {

    public final List<Object> datas;
    public final NormalIndicator indicator;
    public final View openView;

    private PageBean(Builder<?> builder) {
        this.datas = builder.datas;
        this.indicator = builder.indicator;
        this.openView = builder.openView;
    }

    public static class Builder<T> {
        private final List<Object> datas = new ArrayList<>();
        private NormalIndicator indicator;
        private View openView;

        public <E> Builder<T> setDataObjects(List<E> datas) {
            this.datas.clear();
            if (datas != null) {
                this.datas.addAll(datas);
            }
            return this;
        }

        public Builder<T> setIndicator(NormalIndicator indicator) {
            this.indicator = indicator;
            return this;
        }

        /**
         * The view (e.g. a start button) shown on the last page and hidden on the others.
         */
        public Builder<T> setOpenView(View openView) {
            this.openView = openView;
            return this;
        }

        public PageBean builder() {
            return new PageBean(this);
        }
    }
}
