/*
 * Paging body: offset holds a page number, and limit holds the page size.
 */
package com.syterio.android.business.network.body;

import com.syterio.android.business.base.ConstantsBusiness;

import java.io.Serializable;

public class BodyPager implements Serializable {
    public int offset = ConstantsBusiness.PAGE_OFFSET_START;
    public int limit = ConstantsBusiness.PAGE_SIZE;

    /**
     * Page 3 with a limit of 10 gives a row offset of 10 * 2 = 20.
     */
    public int getPageOffset(){
        return limit * (offset - 1);
    }
}
