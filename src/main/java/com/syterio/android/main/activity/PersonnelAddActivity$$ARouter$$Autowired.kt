/*
 * Copies the "modelUser" serializable extra from the launching intent into a
 * PersonnelAddActivity's modelUser field when inject is called.
 */
package com.syterio.android.main.activity

class `PersonnelAddActivity$$ARouter$$Autowired` : com.alibaba.android.arouter.facade.template.ISyringe {
  private var serializationService: com.alibaba.android.arouter.facade.service.SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(com.alibaba.android.arouter.facade.service.SerializationService::class.java)
    // The cast throws if inject is given any other target type.
    val substitute = target as PersonnelAddActivity
    substitute.modelUser =  substitute.intent.getSerializableExtra("modelUser") as com.syterio.android.business.network.model.ModelUser?
  }

}
