/*
 * Stand-in for banner 1.x (com.youth.banner), which the registry does not serve. Written for this
 * project from its callers: only the members the app's code calls (the app's LonelyBanner builds
 * on Banner).
 */
package com.youth.banner.listener;

/**
 * Called when a banner page is tapped, with the page's index in the data list.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
