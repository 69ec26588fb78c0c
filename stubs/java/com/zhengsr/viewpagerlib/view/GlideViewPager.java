/*
 * Stand-in for viewpagerlib (com.zhengsr.viewpagerlib), which the registry does not serve.
 * Written for this project from its callers: only the members the app's code calls.
 */
package com.zhengsr.viewpagerlib.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhengsr.viewpagerlib.bean.PageBean;
import com.zhengsr.viewpagerlib.callback.PageHelperListener;

/**
 * Support ViewPager whose pages are inflated from one layout and filled by a listener, with an
 * indicator that follows the page and an "open" view shown only on the last page.
 */
public class GlideViewPager extends ViewPager {

    public GlideViewPager(Context context) {
        super(context);
    }

    public GlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public <T> void setPageListener(final PageBean bean, final int layoutId, final PageHelperListener<T> listener) {
        final int count = bean.datas.size();
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
                listener.getItemView(view, (T) bean.datas.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (bean.indicator != null) {
            bean.indicator.setPageCount(count);
        }
        clearOnPageChangeListeners();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(bean, position, count);
            }
        });
        showPage(bean, getCurrentItem(), count);
    }

    private static void showPage(PageBean bean, int position, int count) {
        if (bean.indicator != null) {
            bean.indicator.setCurrentPage(position);
        }
        if (bean.openView != null) {
            bean.openView.setVisibility(position == count - 1 ? View.VISIBLE : View.GONE);
        }
    }
}
