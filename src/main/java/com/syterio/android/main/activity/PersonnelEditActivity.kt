/*
 * Edits one employee record for the manager's company. The caller passes a ModelUser through the
 * intent, and the activity fetches that employee's full detail, fills the form and builds the meal
 * dialog from the fetched meals. Picks from the dialog update choiceMeal, and a company chosen in
 * ChoiceCompanyActivity comes back through onActivityResult into billCompanyId. onSubmit validates
 * the form and sends everything in one save request, closing the screen once the success dialog is
 * tapped. A separate button resets the employee's password after a confirmation, and every request
 * reads modelUser, which only loadIntent sets.
 */
package com.syterio.android.main.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.dialog.ConfirmDialog
import com.syterio.android.business.controls.dialog.SimpleDialog
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.network.HttpUtils
import com.syterio.android.business.network.model.ModelCompany
import com.syterio.android.business.network.model.ModelUser
import com.syterio.android.business.util.CommUtils
import com.syterio.android.main.R
import com.syterio.android.main.controls.dialog.ChoiceMealSectionDialog
import com.syterio.android.main.network.body.BodyUserAdd
import kotlinx.android.synthetic.main.activity_personnel_edit.*
import java.util.TreeMap

/**
 * Description:员工编辑界面
 */
class PersonnelEditActivity : LonelyBaseActivity() {

    companion object {
        /**
         * The user travels as a Serializable extra under the key "ModelUser", the same key
         * loadIntent reads back; no result is returned to the caller.
         */
        fun start(context: Context, modelUser: ModelUser) {
            val intent = Intent()
            intent.putExtra("ModelUser", modelUser)
            intent.setClass(context, PersonnelEditActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Built only inside the detail callback, so it stays uninitialized if that request never
     * succeeds.
     */
    lateinit var choiceMealDialog: ChoiceMealSectionDialog
    lateinit var modelUser: ModelUser
    /**
     * Comma-joined meal codes, sent as mealSection, e.g. "1,3"; until the detail arrives it is
     * empty, so a submit before then sends an empty string.
     */
    var choiceMeal = ""
    /**
     * -1 until a company is picked; only onActivityResult changes it, and the fetched detail fills
     * tvAscription but not this field.
     */
    var billCompanyId = -1

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_personnel_edit, true, true)
    }

    override fun loadIntent(intent: Intent) {
        super.loadIntent(intent)
        // If the extra is missing or of another class, this cast throws.
        modelUser = intent.getSerializableExtra("ModelUser") as ModelUser
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        setActivityTitle("员工信息")
        tvMeal.setOnClickListener {
            // Keeps the window from resizing for the keyboard, and the keyboard is hidden before
            // the dialog opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            KeyboardUtils.hideSoftInput(it)
            // The dialog exists once the employee's detail has arrived; until then a tap opens
            // nothing.
            if (::choiceMealDialog.isInitialized) choiceMealDialog.show()
        }
        tvSubmit.setOnClickListener {
            onSubmit()
        }
        tvEditPwd.setOnClickListener { onEditPwd() }
        // Request code 2; the pick returns through onActivityResult, which does not check the
        // request code.
        llAscription.setOnClickListener { ChoiceCompanyActivity.start(currentActivity, 2) }
    }

    private fun onEditPwd() {
        SimpleDialog.showDialogWithConfirmAndCancel(
            currentActivity, "",
            "确定要重置员工密码吗?", View.OnClickListener {
                // The reset goes by user_id alone; the success dialog is the only reaction here,
                // and failures are left to ApiCallBack.
                com.syterio.android.main.network.HttpUtils.resetUserPass(modelUser.user_id)
                    .subscribe(object : ApiCallBack<Any>(currentActivity) {
                        override fun onNext(t: Any) {
                            ConfirmDialog.show(
                                currentActivity,
                                "重置员工密码成功",
                                R.mipmap.ic_confirm_6
                            )
                        }
                    })
            })
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        // The same manager company id is later sent as companyId in the save.
        val companyId = UserCenter.getInstance().managerCompanyId
        HttpUtils.companyUserDetail(companyId, modelUser.user_id)
            .subscribe(object : ApiCallBack<ModelUser>(currentActivity) {
                override fun onNext(userDetail: ModelUser) {
                    edtName.setText(userDetail.name)
                    edtPhone.setText(userDetail.phone)
                    edtEmail.setText(userDetail.email)
                    edtDepartment.setText(userDetail.user_department)
                    // Mirrors onSubmit: user_type 2 checks cbManager and user_status 1 checks
                    // cbOrder; any other values leave the boxes unchecked.
                    cbManager.isChecked = userDetail.user_type == 2
                    cbOrder.isChecked = userDetail.user_status == 1
                    tvMeal.text =
                        CommUtils.getMealShowStrAll(userDetail.user_available_meal)
                    tvAscription.text = userDetail.bill_company_name
                    // TreeMap keeps the meal codes in ascending order, so the dialog and the
                    // joined string list them sorted. A blank user_available_meal leaves the map
                    // empty. choiceMeal starts as the employee's current meals, so a save without
                    // the dialog keeps them.
                    val map = TreeMap<Int, String>()
                    if (!StringUtils.isTrimEmpty(userDetail.user_available_meal)) {
                        for (mealValue in userDetail.user_available_meal.split(",")) {
                            // Each item must be a bare integer; an item like " 2" or an empty one
                            // from "1,,2" makes parseInt throw NumberFormatException.
                            val mealKey = Integer.parseInt(mealValue)
                            val mealStr = CommUtils.getMealShowStr(Integer.parseInt(mealValue))
                            map[mealKey] = mealStr
                        }
                    }
                    choiceMeal = map.keys.joinToString(",")
                    choiceMealDialog = ChoiceMealSectionDialog(
                        currentActivity,
                        "请选择要推送的餐段",
                        map,
                        object : ChoiceMealSectionDialog.OnBottomChoiceWeekListener {
                            override fun onClick(meals: TreeMap<Int, String>) {
                                // Rebuilds choiceMeal from the picked keys, e.g. {1, 3} gives
                                // "1,3," and the trailing comma is cut to "1,3"; an empty pick
                                // stays "" and skips the cut.
                                val keys = ArrayList(meals.keys)
                                choiceMeal = ""
                                for (key in keys) {
                                    choiceMeal += (key)
                                    choiceMeal += (",")
                                }
                                if (choiceMeal.isNotEmpty() && choiceMeal.contains(',')) {
                                    choiceMeal = choiceMeal.substring(0, choiceMeal.length - 1)
                                }
                                // Labels are joined the same way, and an empty pick shows the
                                // placeholder text instead of a blank.
                                var mealName = ""
                                for (value in meals.values) {
                                    mealName += value
                                    mealName += ","
                                }
                                if (mealName.isEmpty()) {
                                    tvMeal.text = "请选择餐别"
                                } else {
                                    mealName = mealName.substring(0, mealName.length - 1)
                                    tvMeal.text = mealName
                                }
                            }
                        })
                    // A bill_company_id of 0 falls back to the manager's own company for display;
                    // this overrides the text set above, while billCompanyId stays -1.
                    if (userDetail.bill_company_id == 0) {
                        userDetail.bill_company_id = UserCenter.getInstance().managerCompanyId
                        userDetail.bill_company_name =
                            UserCenter.getInstance().managerCompanyName
                    }
                    tvAscription.text = userDetail.bill_company_name
                }
            })
    }

    fun onSubmit() {
        val name = edtName.text.toString()
        if (StringUtils.isTrimEmpty(name)) {
            ConfirmDialog.show(currentActivity, "请输入姓名")
            return
        }
        val phone = edtPhone.text.toString()
        val email = edtEmail.text.toString()
        if (StringUtils.isTrimEmpty(phone) && StringUtils.isTrimEmpty(email)) {
            ConfirmDialog.show(currentActivity, "手机号或邮箱必须填写一个")
            return
        }
        if (!StringUtils.isTrimEmpty(phone) && !RegexUtils.isMobileSimple(phone)) {
            ConfirmDialog.show(currentActivity, "请输入正确的手机号")
            return
        }
        if (!StringUtils.isTrimEmpty(email) && !RegexUtils.isEmail(email)) {
            ConfirmDialog.show(currentActivity, "请输入正确的邮箱")
            return
        }
        val department = edtDepartment.text.toString()
        val body = BodyUserAdd()
        body.companyId = UserCenter.getInstance().managerCompanyId
        body.name = name
        body.phone = phone
        body.email = email
        // The inverse of the mapping used when the detail is loaded: checked gives 2 or 1,
        // unchecked gives 1 or 0.
        body.userType = if (cbManager.isChecked) 2 else 1
        body.userStatus = if (cbOrder.isChecked) 1 else 0
        body.department = department
        body.mealSection = choiceMeal
        // The record to update is identified by the intent's user_id, not by the fetched detail.
        body.userId = modelUser.user_id
        body.billCompanyId = billCompanyId

        com.syterio.android.main.network.HttpUtils.userSave(body)
            .subscribe(object : ApiCallBack<Any>(currentActivity) {
                override fun onNext(t: Any) {
                    ConfirmDialog.show(
                        currentActivity,
                        "修改成功",
                        R.mipmap.ic_confirm_6,
                        object : View.OnClickListener {
                            // The screen closes only when the success dialog is tapped, so the
                            // result stays visible until then.
                            override fun onClick(v: View?) {
                                currentActivity.finish()
                            }
                        })
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result is taken as a company pick; data must be non-null and carry a ModelCompany
        // under "entity", or the !! or the cast throws.
        if (resultCode == Activity.RESULT_OK) {
            val company = data!!.getSerializableExtra("entity") as ModelCompany
            tvAscription.text = company.company_name
            billCompanyId = company.company_id
        }
    }


}
