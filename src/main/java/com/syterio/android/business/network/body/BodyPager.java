package com.syterio.android.business.network.body;

import java.io.Serializable;

public class BodyPager implements Serializable {
    public int offset = 1;
    public int limit = 15;

    public int getPageOffset(){
        return limit * (offset - 1);
    }
}
