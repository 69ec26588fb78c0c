/*
 * Stand-in for skin-support (skin.support), which the registry does not serve. Written for this
 * project from its callers: only the members the app's code calls. Skins are not applied:
 * loading one reports success and every resource comes from the app.
 */
package skin.support.load;

import android.content.Context;

import skin.support.SkinCompatManager;

/**
 * Loader for skin files on storage; subclasses say where a skin's file is and their type.
 */
public abstract class SkinSDCardLoader implements SkinCompatManager.SkinLoaderStrategy {

    @Override
    public String loadSkinInBackground(Context context, String skinName) {
        return getSkinPath(context, skinName);
    }

    protected abstract String getSkinPath(Context context, String skinName);
}
