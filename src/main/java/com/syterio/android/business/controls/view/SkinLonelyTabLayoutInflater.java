/*
 * Supplies the skin-support inflater with a skin-aware view for one fully qualified tag,
 * SkinLonelyCommonTabLayout, built from the given context and attributes.
 */
package com.syterio.android.business.controls.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

public class SkinLonelyTabLayoutInflater implements SkinLayoutInflater {


    @Override
    public View createView(@NonNull Context context, String name, @NonNull AttributeSet attrs) {
        View view = null;
        switch (name) {
            case "com.syterio.android.business.controls.view.SkinLonelyCommonTabLayout":
                view = new SkinLonelyCommonTabLayout(context, attrs);
                break;


        }
        // Any other tag name returns null from here.
        return view;
    }
}
