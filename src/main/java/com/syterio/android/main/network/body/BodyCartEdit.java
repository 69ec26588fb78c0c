package com.syterio.android.main.network.body;

/**
 * Changes one cart line (sCartId) of a dish by num.
 */
public class BodyCartEdit {
    public int sCartId;
    public int type;
    public int menuId;
    public int num;
}
