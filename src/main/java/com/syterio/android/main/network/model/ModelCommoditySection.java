package com.syterio.android.main.network.model;

import com.syterio.android.business.network.model.ModelCommodity;

/**
 * A dish of the menu list with the name of the section (category) it is listed under.
 */
public class ModelCommoditySection {
    public ModelCommodity t;
    public String header;

    public ModelCommoditySection(ModelCommodity t) {
        this.t = t;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
