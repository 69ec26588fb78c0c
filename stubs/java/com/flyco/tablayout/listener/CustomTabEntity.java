/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout), which the registry does not serve for the
 * support library. Written for this project from its callers: only the members the app's code
 * calls.
 */
package com.flyco.tablayout.listener;

/**
 * One tab of a CommonTabLayout: its title and its icons (drawable resources).
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
