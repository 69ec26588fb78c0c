package com.syterio.android.order.network.model;

import com.google.gson.annotations.SerializedName;

public class ModelOrderDetail {


    @SerializedName("orderStat")
            public ModelOrderUser orderUser ;
    @SerializedName("orderUser")
    public ModelOrderState  orderState;
    public Object orderDetail;
}
