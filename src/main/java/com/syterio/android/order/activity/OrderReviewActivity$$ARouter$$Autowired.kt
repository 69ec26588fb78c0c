package com.syterio.android.order.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.syterio.android.order.network.model.ModelReview

// ARouter locates this injector by the name "<Target>$$ARouter$$Autowired"
class `OrderReviewActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as OrderReviewActivity
        // The default `modelReview` is replaced only when the extra is present.
        target.intent.getSerializableExtra("KEY")?.let { target.modelReview = it as ModelReview }
    }
}
