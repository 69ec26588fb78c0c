package com.syterio.android.main.network.model;

/**
 * An in-store payment barcode: the code itself and the code as shown to the user.
 */
public class ModelBarcode {
    public String barcode;
    public String showbarcode;
}
