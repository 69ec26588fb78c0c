/*
 * Stand-in for banner 1.x (com.youth.banner), which the registry does not serve. Written for this
 * project from its callers: only the members the app's code calls (the app's LonelyBanner builds
 * on Banner).
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/**
 * Makes each banner page's view and shows one data item (path) in it.
 */
public interface ImageLoaderInterface<T extends View> extends Serializable {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
