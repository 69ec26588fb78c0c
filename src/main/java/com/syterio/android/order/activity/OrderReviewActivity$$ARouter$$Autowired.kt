/*
 * Copies the "KEY" extra from an OrderReviewActivity's launch intent into its modelReview field.
 */
package com.syterio.android.order.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.syterio.android.order.network.model.ModelReview

// ARouter locates this injector by the name "<Target>$$ARouter$$Autowired"
class `OrderReviewActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as OrderReviewActivity
        // If the extra is missing, modelReview keeps its default empty ModelReview. If the extra
        // holds any other type, the cast throws.
        substitute.intent.getSerializableExtra("KEY")?.let { substitute.modelReview = it as ModelReview }
    }
}
