/*
 * Abstract activity base that asks ARouter to inject this activity's routed fields during the
 * inherited initFirst hook.
 */
package com.syterio.android.business.baseproject;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syterio.android.business.base.BaseActivity;

public abstract class LonelyBaseActivity extends BaseActivity {

    @Override
    protected void initFirst() {
        ARouter.getInstance().inject(this);
    }


    @Override
    public void finish() {
        super.finish();
    }
}
