/*
 * Shows the user's per-weekday order-reminder settings and lets them pick meal sections for each
 * day, then saves them. loadDataByNetwork fills entities, which the adapter renders, and a deep
 * copy cacheEntities that holds the loaded values for restoring a day. Row checkboxes and
 * ChoiceMealSectionDialog rewrite each item's meal_section and then refresh the list. onSubmit
 * turns entities into JSON and sends it with the master checkbox state. The shared flag isCheckAll
 * decides whether rows can be edited at all.
 */
package com.syterio.android.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.controls.dialog.ConfirmDialog
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.util.CommUtils
import com.syterio.android.main.R
import com.syterio.android.main.controls.dialog.ChoiceMealSectionDialog
import com.syterio.android.main.network.HttpUtils
import com.syterio.android.main.network.model.ModelSetingOrderGroup
import com.syterio.android.main.network.model.ModelSettingOrder
import com.syterio.android.network.ex.AppException
import java.util.TreeMap

class SettingOrderActivity : LonelyBaseActivity() {
    companion object {
        /**
         * Opens this screen from any activity and passes no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SettingOrderActivity::class.java))
        }
    }
    lateinit var recycler: RecyclerView
    lateinit var emptyView:EmptyView
    lateinit var adapter: BaseQuickAdapter<ModelSettingOrder, BaseViewHolder>
    val choiceAllWeek = TreeMap<Int, String>()
    /**
     * The same list instance is handed to the adapter, so clear/addAll here changes what is shown
     * after a notify.
     */
    var entities = ArrayList<ModelSettingOrder>()
    /**
     * Indexed by adapter position in step with entities, and kept apart from them by deep copying,
     * so clearing a row never empties its cached sections.
     */
    var cacheEntities = ArrayList<ModelSettingOrder>()
    /**
     * Only checkAll writes this. While it is false, every row is drawn unchecked and disabled,
     * whatever its sections hold.
     */
    var isCheckAll: Boolean = false

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_setting_order, true, true)

    }
    override fun initView() {
        setActivityTitle("订单提醒")
        recycler = findViewById(R.id.recycler)
        emptyView = EmptyView(currentActivity)
        emptyView.setEmptyTxt("暂无数据")

        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { onSubmit() }
        // The listener also runs when loadDataByNetwork sets isChecked from code and the value
        // changes, so that path updates isCheckAll too.
        findViewById<CheckBox>(R.id.checkBoxAll).setOnCheckedChangeListener { compoundButton, b -> checkAll(b) }
    }

    /**
     * In both directions every day's list is replaced with sections 1–4. With b false, the rows
     * still show as unchecked because convert reads isCheckAll.
     */
    private fun checkAll(b: Boolean) {

        isCheckAll = b
        for (s in entities) {
            s.meal_section = ArrayList()
            s.meal_section.add(1)
            s.meal_section.add(2)
            s.meal_section.add(3)
            s.meal_section.add(4)
        }

        adapter.notifyDataSetChanged()

    }

    /**
     * Builds one object per day keyed by the week number as a string. For example, week 1 with
     * [1,2] and week 3 with [] gives [{"1":[1,2]},{"3":[]}].
     */
    private fun onSubmit() {
        showProgressDialog()
        val gson = Gson()
        val jsonArr = JsonArray()
        for (s in entities) {
            val jsonObject = JsonObject()
            // The list is serialised and then reparsed to get a JsonElement that JsonObject.add
            // can embed.
            val jsonElment = JsonParser().parse(gson.toJson(s.meal_section))
            jsonObject.add("${s.week}", jsonElment)
            jsonArr.add(jsonObject)
        }

        val checkBoxAll: CheckBox = findViewById(R.id.checkBoxAll)
        // The master flag is read from the checkbox itself, as 1 or 0, and not from isCheckAll.
        HttpUtils.setOrderNotify(if (checkBoxAll.isChecked) 1 else 0, gson.toJson(jsonArr)).subscribe(object : ApiCallBack<Any>(currentActivity) {
            override fun onNext(data: Any) {
                ConfirmDialog.show(currentActivity, "保存成功", R.mipmap.ic_confirm_6)
                dismissProgressDialog()
            }

            override fun onError(ex: AppException?) {
                super.onError(ex)
                dismissProgressDialog()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A fresh dialog and listeners are made on every bind, so each one captures the item and
        // holder it was bound with.
        adapter = object : BaseQuickAdapter<ModelSettingOrder, BaseViewHolder>(R.layout.main_item_setting_order, entities) {
            override fun convert(helper: BaseViewHolder, item: ModelSettingOrder) {
                helper.setText(R.id.tvWeek, getWeekShowStr(item.week))
                val checkBox = helper.getView<CheckBox>(R.id.checkBox)
                // A recycled holder still carries the listener for its previous item. Setting
                // isChecked below would fire that listener against the wrong row.
                checkBox.setOnCheckedChangeListener(null)

                // A day counts as checked when it has at least one section, unless the master
                // switch is off.
                var isChecked = item.meal_section.size != 0
                if (!isCheckAll) {
                    checkBox.isEnabled = false
                    isChecked = false
                } else {
                    checkBox.isEnabled = true

                }


                var llItem = helper.getView<View>(R.id.llItem)
                if (isChecked)
                    llItem.visibility = View.VISIBLE
                else
                    llItem.visibility = View.GONE
                // Passed to the dialog as the current selection, keyed by section id.
                val choiceMealMap = TreeMap<Int, String>()
                if (isChecked) {
                    var mealName = ""
                    for (s in item.meal_section) {
                        val showStr = CommUtils.getMealShowStr(s)

                        mealName += "$showStr、"
                        choiceMealMap.put(s, showStr)
                    }

                    // Removes the trailing separator, so [1,3] shows as two labels joined by a
                    // single "、". An empty list leaves tvMeals unchanged.
                    if (mealName.lastIndexOf("、") == mealName.length - 1) {
                        mealName = mealName.substring(0, mealName.length - 1)
                    }
                    helper.setText(R.id.tvMeals, mealName)
                }
                var dialog:ChoiceMealSectionDialog = ChoiceMealSectionDialog(currentActivity, choiceMealMap, View.OnClickListener {
                    // When the dialog ends with no sections, for example after checking a day with
                    // nothing cached, the refresh redraws the row as unchecked.
                    if (item.meal_section.size == 0) {
                        Handler().post {
                            adapter.notifyDataSetChanged()
                        }
                    }

                }, ChoiceMealSectionDialog.OnBottomChoiceWeekListener {
                    item.meal_section = ArrayList(it.keys)
                    // Posting puts the refresh in a later main-thread message instead of notifying
                    // from inside the callback.
                    Handler().post {
                        adapter.notifyDataSetChanged()
                    }

                })
                llItem.setOnClickListener {
                    dialog.show()
                }
                // This is set while no listener is attached, so binding never triggers the change
                // logic.
                checkBox.isChecked = isChecked
                checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    System.out.print("AAAAA size=${item.meal_section.size}")
                    if (isChecked) {
                        // Re-checking restores the loaded sections for this position. For example,
                        // a cached [2,4] is deep copied back, so a later clear() leaves the cache
                        // intact. If nothing is cached, the picker opens instead.
                        if (cacheEntities[helper.adapterPosition].meal_section.size > 0) {
                            item.meal_section = CommUtils.deepCopyObject(cacheEntities[helper.adapterPosition].meal_section) as ArrayList<Int>
                            Handler().post {
                                adapter.notifyDataSetChanged()
                            }
                        } else
                            dialog.show()
                    } else {
                        // Clears the list in place. The row then rebinds with size 0 and hides its
                        // meal line.
                        item.meal_section.clear()
                        Handler().post {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }


            }

            // Maps 1–7 to weekday labels starting from Monday, and any other value to an empty
            // string.
            fun getWeekShowStr(pos: Int): String {
                when (pos) {
                    1 -> {
                        return "周一"
                    }
                    2 -> {
                        return "周二"
                    }
                    3 -> {
                        return "周三"
                    }
                    4 -> {
                        return "周四"
                    }
                    5 -> {
                        return "周五"
                    }
                    6 -> {
                        return "周六"
                    }
                    7 -> {
                        return "周日"
                    }
                }
                return ""
            }
        }
        adapter.setEmptyView(emptyView)
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        recycler.setHasFixedSize(true)
        recycler.adapter = adapter
        recycler.addItemDecoration(DividerDecoration(currentActivity, 0, 1, resources.getColor(R.color.color_line)))
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()

        HttpUtils.orderNotify().subscribe(object : ApiCallBack<ModelSetingOrderGroup>(currentActivity) {
            override fun onNext(data: ModelSetingOrderGroup) {
                val checkBoxAll: CheckBox = findViewById(R.id.checkBoxAll)
                // This runs before the lists are refilled. If the value changes, checkAll fires
                // first on the old entities.
                checkBoxAll.isChecked = data.allOrderNotify == 1
                entities.clear()
                entities.addAll(data.dataConfig)
                cacheEntities.clear()
                // A deep copy keeps later edits to entities from changing the cached values.
                cacheEntities.addAll((CommUtils.deepCopyArray(data.dataConfig)))
                adapter.notifyDataSetChanged()
            }
        })

    }

}
