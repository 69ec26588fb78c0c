// View properties of layout activity_personnel_edit, as the Android Extensions plugin would
// generate them (the plugin does not run in this Maven build).
package kotlinx.android.synthetic.main.activity_personnel_edit

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.syterio.android.main.R

val Activity.edtName: EditText get() = findViewById(R.id.edtName)
val Activity.edtPhone: EditText get() = findViewById(R.id.edtPhone)
val Activity.edtEmail: EditText get() = findViewById(R.id.edtEmail)
val Activity.edtDepartment: EditText get() = findViewById(R.id.edtDepartment)
val Activity.cbManager: CheckBox get() = findViewById(R.id.cbManager)
val Activity.cbOrder: CheckBox get() = findViewById(R.id.cbOrder)
val Activity.tvMeal: TextView get() = findViewById(R.id.tvMeal)
val Activity.tvAscription: TextView get() = findViewById(R.id.tvAscription)
val Activity.tvSubmit: TextView get() = findViewById(R.id.tvSubmit)
val Activity.tvEditPwd: TextView get() = findViewById(R.id.tvEditPwd)
val Activity.llAscription: LinearLayout get() = findViewById(R.id.llAscription)
