/*
 * Stand-in for skin-support (skin.support), which the registry does not serve. Written for this
 * project from its callers: only the members the app's code calls. Skins are not applied:
 * loading one reports success and every resource comes from the app.
 */
package skin.support.flycotablayout.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.widget.MsgView;

import skin.support.app.SkinLayoutInflater;

/**
 * Makes the FlycoTabLayout views; their resources are the app's, so they are the plain views.
 */
public class SkinFlycoTabLayoutInflater implements SkinLayoutInflater {

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        switch (name) {
            case "com.flyco.tablayout.CommonTabLayout":
                return new CommonTabLayout(context, attrs);
            case "com.flyco.tablayout.SlidingTabLayout":
                return new SlidingTabLayout(context, attrs);
            case "com.flyco.tablayout.widget.MsgView":
                return new MsgView(context, attrs);
            default:
                return null;
        }
    }
}
