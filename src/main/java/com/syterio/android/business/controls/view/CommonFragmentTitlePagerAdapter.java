/*
 * Adds titles for tab strips that read getPageTitle. titles is indexed by the same position as the
 * fragments, so it needs at least as many entries as there are pages, or getPageTitle throws.
 */
package com.syterio.android.business.controls.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * One page per fragment, each with its title.
 */
public class CommonFragmentTitlePagerAdapter extends CommonFragmentPagerAdapter {

    private final List<String> titles;

    public CommonFragmentTitlePagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
