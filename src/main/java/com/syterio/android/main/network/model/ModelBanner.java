package com.syterio.android.main.network.model;

/**
 * A home banner; imgurl is the image path.
 */
public class ModelBanner {
    public String imgurl;
}
