// View properties of layout activity_order_business_in_search, as the Android Extensions plugin
// would generate them (the plugin does not run in this Maven build).
package kotlinx.android.synthetic.main.activity_order_business_in_search

import android.app.Activity
import android.support.v7.widget.SearchView
import android.widget.TextView

import com.syterio.android.business.controls.view.TitleBar
import com.syterio.android.order.R

val Activity.titleBar: TitleBar get() = findViewById(R.id.titleBar)
val Activity.searchView: SearchView get() = findViewById(R.id.searchView)
val Activity.tvCancel: TextView get() = findViewById(R.id.tvCancel)
