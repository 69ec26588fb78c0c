/*
 * Subclass of the library's Banner that adds no behaviour. The second constructor is the one XML
 * inflation uses.
 */
package com.syterio.android.main.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.Banner;

/**
 * The home page's image carousel.
 */
public class LonelyBanner extends Banner {

    public LonelyBanner(Context context) {
        super(context);
    }

    public LonelyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
