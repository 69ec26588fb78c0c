/*
 * Delivery address option for CommBottomDialog, giving its numeric id both as text and as an int,
 * and its address as the display text.
 */
package com.syterio.android.order.network.model;

import com.syterio.android.business.controls.dialog.CommBottomDialog;

public class ModelAddress implements CommBottomDialog.ModelDialog {
    public int id;
    public String consignee_address;

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public int getId_() {
        return id;
    }

    @Override
    public String getTxt() {
        return consignee_address;
    }

    @Override
    public String getTag() {
        // No tag is supplied, so callers always receive null here.
        return null;
    }
}
