package com.syterio.android.business.controls.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab bar as the skin inflater creates it.
 */
public class SkinLonelyCommonTabLayout extends LonelyCommonTabLayout {

    public SkinLonelyCommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
