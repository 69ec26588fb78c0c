/*
 * Copies an OrderDetailActivity's launch extras into its fields: the order number from "comm_key"
 * and three ints under their own keys. Each int read passes the field's current value as its
 * default, so a missing extra keeps the field's initializer, such as from = 1.
 */
package com.syterio.android.order.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OrderDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OrderDetailActivity substitute = (OrderDetailActivity)target;
    // The string has no default here, so a missing "comm_key" extra leaves orderNumber null.
    substitute.orderNumber = substitute.getIntent().getStringExtra("comm_key");
    substitute.orderStatus = substitute.getIntent().getIntExtra("orderStatus", substitute.orderStatus);
    substitute.companyId = substitute.getIntent().getIntExtra("companyId", substitute.companyId);
    substitute.from = substitute.getIntent().getIntExtra("from", substitute.from);
  }
}
