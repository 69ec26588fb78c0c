/*
 * Shows one day's meal orders in a paged, pull-to-refresh list that can be filtered three ways.
 * The date arrives through the start intent and is copied into the shared request body before the
 * first load. Refresh, load-more and every filter pick change that body and then call loadOrder,
 * which sends it as it stands. The first page of each query replaces the list; later pages append
 * to it. The filter choices come from the first response and are filled only once.
 */
package com.syterio.android.main.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.controls.view.FilterView
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.network.model.ModelDialog
import com.syterio.android.business.util.CommUtils
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.main.R
import com.syterio.android.main.network.HttpUtils
import com.syterio.android.main.network.body.BodyMealRecordDetail
import com.syterio.android.main.network.model.ModelMealRecordDetailData
import com.syterio.android.main.network.model.ModelMealRecordDetailGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class MealRecordDetailActivity : LonelyBaseActivity(), View.OnClickListener {

    companion object {
        /**
         * The date travels under the "comm_key" extra, and loadDataByNetwork reads it back from
         * the intent under that same key.
         */
        fun start(activity: Activity, date: String) {
            val intent = Intent(activity, MealRecordDetailActivity::class.java)
            intent.putExtra("comm_key", date)
            activity.startActivity(intent)
        }
    }

    lateinit var recycler: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var emptyView: EmptyView

    /**
     * Holds all query state: page offset, date, company and the three filter values. It lives as
     * long as the activity, so each reload keeps any filters already picked.
     */
    val body = BodyMealRecordDetail()
    lateinit var adapter: BaseQuickAdapter<ModelMealRecordDetailData, BaseViewHolder>
    /**
     * This same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    var entities = ArrayList<ModelMealRecordDetailData>()
    var choiceBusinessId = -1

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_meal_record_detail, true, true)
    }

    override fun initView() {
        setActivityTitle("订单详情")

        recycler = findViewById(R.id.recycler)
        refreshLayout = findViewById(R.id.refreshLayout)
        // Built in code rather than found in the layout, because it is later given to the adapter
        // as the view to show when the list has no rows.
        emptyView = EmptyView(currentActivity)
        findViewById<LinearLayout>(R.id.llMealType).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llDepartment).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCompany).setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        // The search screen gets the date currently in the body, which loadDataByNetwork sets from
        // the intent.
        mTitleBarView.initRight("", R.mipmap.ic_search, View.OnClickListener {
            MealRecordSearchActivity.start(currentActivity, body.date)
        })

        adapter = object : BaseQuickAdapter<ModelMealRecordDetailData, BaseViewHolder>(R.layout.main_item_meal_record_detail, entities) {

            override fun convert(helper: BaseViewHolder, item: ModelMealRecordDetailData) {
                helper.setText(R.id.tvName, item.customer_name)
                // A blank or whitespace-only department hides the field. It is set back to VISIBLE
                // in the other branch because recycled rows may still carry GONE from an earlier
                // item.
                if (StringUtils.isTrimEmpty(item.user_department)) {
                    helper.getView<TextView>(R.id.tvDepartment).visibility = View.GONE
                } else {
                    helper.setText(R.id.tvDepartment, item.user_department)
                    helper.getView<TextView>(R.id.tvDepartment).visibility = View.VISIBLE
                }
                helper.setText(R.id.tvPackage, item.business_name)

                val tvStatus = helper.getView<TextView>(R.id.tvStatus)
                var tvColor = resources.getColor(R.color.color_common_gray)
                var tvStr = "已取餐"
                // Only a status of exactly 1 gets the red color and the second label. Any other
                // value, including 0, keeps the gray color and the first label.
                if (item.diningcode_status == 1) {
                    tvColor = resources.getColor(R.color.color_red)
                    tvStr = "未取餐"
                }
                tvStatus.text = tvStr
                tvStatus.setTextColor(tvColor)

                helper.setImageResource(R.id.imgMeal, CommUtils.getMealShowBg(item.menu_type))

                // menuInfo is a map. Only its values are listed, in the map's own iteration order,
                // and the keys are dropped.
                val modelList = ArrayList<ModelMealRecordDetailData.MenuInfoBean>()
                item.menuInfo.values.forEach {
                    modelList.add(it)
                }

                val recyclerItem = helper.getView<RecyclerView>(R.id.recyclerItem)
                recyclerItem.setHasFixedSize(true)
                recyclerItem.layoutManager = LinearLayoutManager(currentActivity)
                // Each bind of an outer row creates a new inner layout manager and adapter, so a
                // recycled row never shows the dishes of the item it held before.
                recyclerItem.adapter = object : BaseQuickAdapter<ModelMealRecordDetailData.MenuInfoBean, BaseViewHolder>(R.layout.main_item_in_row, modelList) {
                    override fun convert(helper: BaseViewHolder, item: ModelMealRecordDetailData.MenuInfoBean) {
                        helper.setText(R.id.tvLeft, item.name)
                        helper.setText(R.id.tvRight, "x${item.number}")
                    }
                }

            }
        }
        adapter.setEmptyView(emptyView)

        recycler.addItemDecoration(DividerDecoration(currentActivity, 0, 20, resources.getColor(R.color.no_color)))
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        recycler.adapter = adapter
        recycler.setHasFixedSize(true)

        // Offset is a 1-based page number. Refresh resets it to 1, so the response replaces the
        // list; load-more adds one. Example: a refresh followed by two load-mores requests pages
        // 1, 2 and 3.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                body.offset += 1
                loadOrder()
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                body.offset = 1
                loadOrder()
            }
        })

        adapter.setOnItemClickListener { adapter, view, position ->

        }

    }

    /**
     * Each of the three headers opens its own FilterView and closes the other two, so these
     * handlers leave at most one panel open.
     */
    override fun onClick(v: View) {
        when {
            v.id == R.id.llFilter -> {

            }
            v.id == R.id.llMealType -> {
                findViewById<FilterView>(R.id.filterMealType).show()
                findViewById<FilterView>(R.id.filterDepartment).hide()
                findViewById<FilterView>(R.id.filterCompany).hide()
            }

            v.id == R.id.llDepartment -> {
                findViewById<FilterView>(R.id.filterMealType).hide()
                findViewById<FilterView>(R.id.filterDepartment).show()
                findViewById<FilterView>(R.id.filterCompany).hide()
            }
            v.id == R.id.llCompany -> {
                findViewById<FilterView>(R.id.filterMealType).hide()
                findViewById<FilterView>(R.id.filterDepartment).hide()
                findViewById<FilterView>(R.id.filterCompany).show()
            }
        }
    }

    /**
     * Company and date must be in the body before the first request, because loadOrder sends the
     * body unchanged.
     */
    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        body.companyId = UserCenter.getInstance().managerCompanyId
        body.date = intent.getStringExtra("comm_key")

        loadOrder()
    }

    /**
     * Called from the first load, refresh, load-more and each filter pick. Those callers set the
     * offset and filters first; this method only sends the request and handles the response.
     */
    fun loadOrder() {

        HttpUtils.diningcodeOrderDetail(body)
                .subscribe(object : ApiCallBack<ModelMealRecordDetailGroup>(currentActivity) {
                    override fun onNext(t: ModelMealRecordDetailGroup) {
                        // Page 1 means a new query, so the total count label is refreshed and the
                        // old rows are cleared. Later pages only append.
                        if (body.offset == 1) {
                            findViewById<TextView>(R.id.tvFilterNum).text = "${t.orderStat.total_dining}份"
                            entities.clear()
                        }
                        entities.addAll(t.orderData)
                        adapter.notifyDataSetChanged()

                        ViewUtils.setRefreshViewState(refreshLayout)

                        // isEmpty guards a one-time fill. Later responses, even ones filtered
                        // differently, never rebuild the options. An entry with id 0 is placed
                        // first, ahead of the map entries taken from the response.
                        if (findViewById<FilterView>(R.id.filterMealType).isEmpty) {
                            val list = ArrayList<ModelDialog>()
                            list.add(ModelDialog(0, "全部"))
                            t.initMealSection.forEach {
                                list.add(ModelDialog(it.key, it.value))
                            }
                            findViewById<FilterView>(R.id.filterMealType).loadDate(list, object : FilterView.OnItemClickListener {
                                override fun onItemClick(model: ModelDialog) {
                                    findViewById<TextView>(R.id.tvInitMealSection).text = model.txt
                                    // Picking an option resets the offset to 1, so the filtered
                                    // result replaces the list instead of being appended to it.
                                    body.mealSection = model.id.toInt()
                                    body.offset = 1
                                    loadOrder()
                                }
                            })
                        }

                        if (findViewById<FilterView>(R.id.filterDepartment).isEmpty) {
                            val list = ArrayList<ModelDialog>()
                            list.add(ModelDialog(0, "全部"))
                            t.initDepartmentList.forEach {
                                list.add(ModelDialog(it.key, it.value))
                            }
                            findViewById<FilterView>(R.id.filterDepartment).loadDate(list, object : FilterView.OnItemClickListener {
                                override fun onItemClick(model: ModelDialog) {
                                    findViewById<TextView>(R.id.tvInitDepartment).text = model.txt
                                    // The department filter sends idStr, while the other two
                                    // filters send the numeric id converted to Int.
                                    body.department = model.idStr
                                    body.offset = 1
                                    loadOrder()
                                }
                            })
                        }

                        // The panel with id filterCompany is filled from initStatusList. Its pick
                        // sets diningcodeStatus and the tvInitBusiness label.
                        if (findViewById<FilterView>(R.id.filterCompany).isEmpty) {
                            val list = ArrayList<ModelDialog>()
                            list.add(ModelDialog(0, "全部"))
                            t.initStatusList.forEach {
                                list.add(ModelDialog(it.key, it.value))
                            }
                            findViewById<FilterView>(R.id.filterCompany).loadDate(list, object : FilterView.OnItemClickListener {
                                override fun onItemClick(model: ModelDialog) {
                                    findViewById<TextView>(R.id.tvInitBusiness).text = model.txt
                                    body.diningcodeStatus = model.id.toInt()
                                    body.offset = 1
                                    loadOrder()
                                }
                            })
                        }
                    }

                    // Example: a load-more that raised the offset from 2 to 3 fails, so the offset
                    // drops back to 2 and the next load-more asks for page 3 again.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Stops the refresh or load-more indicator on failure too, so it does not
                        // keep spinning. A failed load-more steps the page back for the next try.
                        if (body.offset > 1) body.offset--
                        ViewUtils.setRefreshViewState(refreshLayout)
                    }
                })
    }

}
