/*
 * Abstract fragment base that adds only a public no-argument constructor over BaseFragment.
 */
package com.syterio.android.business.baseproject;

import com.syterio.android.business.base.BaseFragment;

public abstract class LonelyBaseFragment extends BaseFragment {


    public LonelyBaseFragment() {
    }

}
