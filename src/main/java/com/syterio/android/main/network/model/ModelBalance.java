package com.syterio.android.main.network.model;

/**
 * A balance type of the balance filter: its code and label.
 */
public class ModelBalance {
    public String id;
    public String txt;

    public ModelBalance(String id, String txt) {
        this.id = id;
        this.txt = txt;
    }
}
