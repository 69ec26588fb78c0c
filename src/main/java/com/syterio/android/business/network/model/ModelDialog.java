/*
 * Generic bottom-dialog item built from either an int id or a string id, together with its text.
 */
package com.syterio.android.business.network.model;

import com.syterio.android.business.controls.dialog.CommBottomDialog;

public class ModelDialog implements CommBottomDialog.ModelDialog{

    public int id;
    public String txt = "";
    public String idStr = "";

    public ModelDialog(int id, String txt){
        this.id = id;
        this.txt = txt;
    }

    /**
     * This constructor leaves id at 0, so getId returns "0" and getId_ returns 0; idStr is only
     * kept in its field.
     */
    public ModelDialog(String idStr, String txt){
        this.txt = txt;
        this.idStr = idStr;
    }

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
        return txt;
    }

    @Override
    public String getTag() {
        return null;
    }
}
