/*
 * Stand-in for skin-support (skin.support), which the registry does not serve. Written for this
 * project from its callers: only the members the app's code calls. Skins are not applied:
 * loading one reports success and every resource comes from the app.
 */
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Makes the view for a layout tag name, or null if the name is not its own.
 */
public interface SkinLayoutInflater {
    View createView(Context context, String name, AttributeSet attrs);
}
