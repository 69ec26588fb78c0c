/*
 * Paged request body that adds order-status and company filters to BodyPager.
 */
package com.syterio.android.order.network.body;

import com.syterio.android.business.network.body.BodyPager;

public class BodyOrderOnline extends BodyPager {
    public int orderStatus;
    public int companyId;
}
