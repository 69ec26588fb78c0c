/*
 * Hands the base fragment its layout resource and loads no data of its own.
 */
package com.syterio.android.main.fragment

import android.view.View

import com.syterio.android.business.baseproject.LonelyBaseFragment
import com.syterio.android.main.R

class ShopFragment : LonelyBaseFragment() {
    override fun getContentLayout() = R.layout.main_fragment_shop

    override fun initView(view: View?) {
        // Throws IllegalStateException when this is null.
        checkNotNull(childFragmentManager)
    }

    override fun initData() {
    }
}
