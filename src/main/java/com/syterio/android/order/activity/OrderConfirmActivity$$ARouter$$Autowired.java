/*
 * Copies the two serialized intent extras named "comm_key" and "modelBusiness" into the matching
 * fields of an OrderConfirmActivity when inject is called with that activity. The target must be
 * that type, and each extra, when present, must be the field's type, or the casts throw.
 */
package com.syterio.android.order.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syterio.android.business.network.body.BodyBusinessMenu;
import com.syterio.android.business.network.model.ModelBusiness;

public class OrderConfirmActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OrderConfirmActivity substitute = (OrderConfirmActivity)target;
    substitute.bodyBusinessMenu = (BodyBusinessMenu) substitute.getIntent().getSerializableExtra("comm_key");
    substitute.modelBusiness = (ModelBusiness) substitute.getIntent().getSerializableExtra("modelBusiness");
  }
}
