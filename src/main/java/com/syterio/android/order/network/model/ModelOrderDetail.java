/*
 * Groups an order's user info and summary stats, with the JSON key orderStat mapped onto
 * orderState.
 */
package com.syterio.android.order.network.model;

import com.google.gson.annotations.SerializedName;

public class ModelOrderDetail {


    @SerializedName("orderUser")
            public ModelOrderUser orderUser ;
    @SerializedName("orderStat")
    public ModelOrderState  orderState;
    /**
     * Typed as Object, so its content must be cast or inspected at runtime.
     */
    public Object orderDetail;
}
