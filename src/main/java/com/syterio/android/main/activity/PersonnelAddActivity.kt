/*
 * Runs the screen for adding a staff member: initView wires taps to the meal-section dialog, the
 * submit action and the company picker. initData builds that dialog, whose callback rewrites the
 * shared choiceMeal string and the meal label. onActivityResult stores the picked billing company
 * in billCompanyId. onSubmit validates the form and posts a BodyUserAdd built from the views plus
 * those two fields. choiceMealDialog is lateinit, so tapping the meal field only works once
 * initData has created it.
 */
package com.syterio.android.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.dialog.ConfirmDialog
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.network.model.ModelCompany
import com.syterio.android.business.network.model.ModelUser
import com.syterio.android.main.R
import com.syterio.android.main.controls.dialog.ChoiceMealSectionDialog
import com.syterio.android.main.network.HttpUtils
import com.syterio.android.main.network.body.BodyUserAdd

import java.util.TreeMap

import kotlin.jvm.JvmField

class PersonnelAddActivity : LonelyBaseActivity() {

    companion object {

        /**
         * Puts modelUser under the "modelUser" key, which is the key the generated injector reads
         * back; a null value is passed through as is.
         */
        fun start(context: Context, modelUser: ModelUser?) {
            val intent = Intent()
            intent.putExtra("modelUser", modelUser)
            intent.setClass(context, PersonnelAddActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * 定义Activity布局文件
     */
    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_personnel_add_activity, true, true)
    }

    /**
     * View窗口
     */
    override fun initView() {
        setActivityTitle("添加员工")
        findViewById<TextView>(R.id.tvMeal).setOnClickListener {
            // Keeps the window from adjusting for the keyboard while the keyboard is hidden and
            // the dialog opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            KeyboardUtils.hideSoftInput(it)
            choiceMealDialog.show()
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            onSubmit()
        }
        findViewById<LinearLayout>(R.id.llCompany).setOnClickListener {
            ChoiceCompanyActivity.start(currentActivity, 2)
        }
    }

    @Autowired(name = "modelUser")
    @JvmField
    var modelUser: ModelUser? = null//名字一模一样

    /**
     * 数据主体内容
     */
    override fun initData(savedInstanceState: Bundle?) {
        // A TreeMap keeps the keys sorted 1 to 4; these keys are the codes that choiceMeal later
        // sends as mealSection.
        val choiceMealTreeMap = TreeMap<Int, String>()
        choiceMealTreeMap[1] = "早餐"
        choiceMealTreeMap[2] = "午餐"
        choiceMealTreeMap[3] = "商城"
        choiceMealTreeMap[4] = "晚餐"

        choiceMealDialog = ChoiceMealSectionDialog(currentActivity, "请选择要推送的餐段", choiceMealTreeMap, {
            // Rebuilds choiceMeal from the selected keys joined by commas; for example, selecting
            // keys 1 and 3 gives "1,3", and an empty selection leaves it as "".
            val values = arrayListOf<Int>(*it.keys.toTypedArray())
            choiceMeal = ""
            for (i in values) {
                choiceMeal += i
                choiceMeal += ","
            }
            // Trims the trailing comma; the check leaves an empty string untouched.
            if (choiceMeal.isNotEmpty() && choiceMeal.contains(',')) {
                choiceMeal = choiceMeal.substring(0, choiceMeal.length - 1)
            }

            var mealName = ""
            for (v in it.values) {
                mealName += v
                mealName += ","
            }

            // With nothing selected, the label goes back to the prompt, while choiceMeal stays ""
            // and is submitted that way.
            if (mealName.isEmpty()) {
                findViewById<TextView>(R.id.tvMeal).setText("请选择餐别")
                return@ChoiceMealSectionDialog
            }

            // Drops the trailing comma, so two selected names show as "A,B".
            mealName = mealName.substring(0, mealName.length - 1)
            findViewById<TextView>(R.id.tvMeal).setText(mealName)
        })
    }

    lateinit var choiceMealDialog: ChoiceMealSectionDialog
    /**
     * Defaults to all four section keys, so submitting without opening the dialog sends every
     * section.
     */
    var choiceMeal = "1,2,3,4"
    /**
     * Stays -1 until onActivityResult receives a company and is submitted unchanged if none was
     * picked.
     */
    var billCompanyId = -1

    /**
     * Checks the inputs in order: name, then at least one of phone or email, then phone format if
     * given, then email format if given; it shows a dialog and returns at the first failure, and
     * posts only when all checks pass.
     */
    fun onSubmit() {
        val userName = findViewById<EditText>(R.id.edtName).text.toString()
        if (StringUtils.isTrimEmpty(userName)) {
            ConfirmDialog.show(currentActivity, "请输入姓名")
            return
        }

        val userPhone = findViewById<EditText>(R.id.edtPhone).text.toString()
        val userEmail = findViewById<EditText>(R.id.edtEmail).text.toString()
        if (StringUtils.isTrimEmpty(userPhone) && StringUtils.isTrimEmpty(userEmail)) {
            ConfirmDialog.show(currentActivity, "手机号或邮箱必须填写一个")
            return
        }

        if (!StringUtils.isTrimEmpty(userPhone) && !RegexUtils.isMobileSimple(userPhone)) {
            ConfirmDialog.show(currentActivity, "请输入正确的手机号")
            return
        }

        if (!StringUtils.isTrimEmpty(userEmail) && !RegexUtils.isEmail(userEmail)) {
            ConfirmDialog.show(currentActivity, "请输入正确的邮箱")
            return
        }

        val userDepartment = findViewById<EditText>(R.id.edtDepartment).text.toString()

        val add = BodyUserAdd()
        // The owning company comes from UserCenter, while billCompanyId separately carries the
        // company picked on this screen.
        add.companyId = UserCenter.getInstance().managerCompanyId
        add.name = userName
        add.phone = userPhone
        add.email = userEmail
        // A checked manager box sends userType 2, otherwise 1; a checked order box sends
        // userStatus 1, otherwise 0.
        add.userType = if (findViewById<CheckBox>(R.id.cbManager).isChecked) 2 else 1
        add.userStatus = if (findViewById<CheckBox>(R.id.cbOrder).isChecked) 1 else 0
        add.department = userDepartment
        add.mealSection = choiceMeal
        add.billCompanyId = billCompanyId

        // On success, the confirm dialog's callback closes this screen; errors go to ApiCallBack's
        // own handling.
        HttpUtils.userSaveGetAdd(add).subscribe(object : ApiCallBack<Any>(currentActivity) {
            override fun onNext(t: Any) {
                ConfirmDialog.show(currentActivity, "添加成功", R.mipmap.ic_confirm_6, {
                    currentActivity.finish()
                })
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result is read as a company pick from its "entity" extra, which updates both the
        // shown company name and billCompanyId.
        if (resultCode == RESULT_OK) {
            val model = data!!.getSerializableExtra("entity") as ModelCompany
            findViewById<TextView>(R.id.tvCompany).text = model.company_name
            billCompanyId = model.company_id
        }
    }
}
