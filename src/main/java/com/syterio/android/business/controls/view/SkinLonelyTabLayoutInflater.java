package com.syterio.android.business.controls.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

/**
 * Builds skin-aware views by fully qualified tag name; any other name yields null.
 */
public class SkinLonelyTabLayoutInflater implements SkinLayoutInflater {


    @Override
    public View createView(@NonNull Context context, String name, @NonNull AttributeSet attrs) {
        View view = null;
        switch (name.hashCode()) {
            // This constant must equal the tag string's hashCode, and equals then guards against
            // hash collisions.
            case 1134112522:
                if (name.equals("com.syterio.android.business.controls.view.SkinLonelyCommonTabLayout")) {
                    view = new SkinLonelyCommonTabLayout(context, attrs);
                }
                break;


        }
        if (view != null) return view;
        return null;
    }
}
