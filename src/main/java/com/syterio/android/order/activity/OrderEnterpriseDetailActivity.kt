/*
 * Shows one day's enterprise meal orders as a paged, pull-to-refresh list, with totals in the
 * header and three filter panels for meal section, department and business. One
 * BodyOrderEnterprise object holds all query state. loadDataByNetwork fills its company, business
 * and date. Refresh and load-more move its offset, and each filter choice writes its own field,
 * resets the offset to 1 and reloads. loadOrder is the only path that fetches the list: its reply
 * either replaces or extends entities, which the adapter renders, and the first reply also fills
 * the filter panels. Paid rows offer a cancel action that refreshes the list once it succeeds.
 */
package com.syterio.android.order.activity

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
import com.syterio.android.business.AppConstants
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.dialog.SimpleDialog
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.controls.view.FilterView
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.network.model.ModelDialog
import com.syterio.android.business.util.CommUtils
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.order.R
import com.syterio.android.order.network.HttpUtils
import com.syterio.android.order.network.body.BodyOrderEnterprise
import com.syterio.android.order.network.model.ModelOrderOnline
import com.syterio.android.order.network.model.ModelOrderOnlineDetail
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.util.ArrayList

class OrderEnterpriseDetailActivity : LonelyBaseActivity(), View.OnClickListener {

    /**
     * These views are assigned in initView, and initData and loadOrder both touch them, so
     * initView has to run before either of those.
     */
    lateinit var recycler: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var adapter: BaseQuickAdapter<ModelOrderOnlineDetail, BaseViewHolder>
    lateinit var emptyView: EmptyView
    lateinit var tvFilterName: TextView
    lateinit var tvFilterPrice: TextView
    lateinit var tvFilterNum: TextView
    /**
     * Query state shared by paging, the filters, the search button and loadOrder; each request
     * sends it exactly as it stands at the moment of the call.
     */
    val body = BodyOrderEnterprise()
    /**
     * The adapter is given this same list instance, so loadOrder changes it in place and then
     * notifies the adapter instead of swapping in a new list.
     */
    var entities = ArrayList<ModelOrderOnlineDetail>()
    /**
     * Copied into body.businessId by loadDataByNetwork; the business filter later writes its
     * choice straight into body, not into this field.
     */
    var choiceBusinessId = -1

    companion object {
        /**
         * The date is stored under "comm_key", the same key loadDataByNetwork reads back into
         * body.date.
         */
        fun start(activity: Activity, date: String, price: String, num: String) {
            val intent = Intent(activity, OrderEnterpriseDetailActivity::class.java)
            intent.putExtra("comm_key", date)
            intent.putExtra("price", price)
            intent.putExtra("num", num)
            activity.startActivity(intent)
        }
    }

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_order_enterprise_detail, true, true)
    }

    override fun initView() {
        setActivityTitle("订单详情")
        recycler = findViewById(R.id.recycler)
        refreshLayout = findViewById(R.id.refreshLayout)
        emptyView = EmptyView(currentActivity)
        tvFilterName = findViewById(R.id.tvFilterName)
        tvFilterPrice = findViewById(R.id.tvFilterPrice)
        tvFilterNum = findViewById(R.id.tvFilterNum)

        findViewById<LinearLayout>(R.id.llMealType).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llDepartment).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCompany).setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        // The search screen gets the live body, so it starts from whatever company, date and
        // filter choices are current.
        mTitleBarView.initRight("", R.mipmap.ic_search, View.OnClickListener {
            OrderEnterpriseSearchActivity.start(currentActivity, body)
        })
        adapter = object : BaseQuickAdapter<ModelOrderOnlineDetail, BaseViewHolder>
        (R.layout.order_item_order_enterprise_detail, entities) {
            override fun convert(helper: BaseViewHolder, item: ModelOrderOnlineDetail) {
                helper.setText(R.id.tvName, item.customer_name)

                // A blank or whitespace-only department hides the label instead of leaving an
                // empty gap in the row.
                if (StringUtils.isTrimEmpty(item.department)) {
                    helper.getView<TextView>(R.id.tvDepartment).visibility = View.GONE
                } else {
                    helper.setText(R.id.tvDepartment, item.department)
                    helper.getView<TextView>(R.id.tvDepartment).visibility = View.VISIBLE
                }
                helper.setText(R.id.tvStatus, CommUtils.getOrderStatusShow(item.order_status))
                // Rows are recycled, so every branch sets the listener, background and text colour
                // itself; a row once bound as paid would otherwise keep its blue cancel button and
                // click handler when rebound to another status.
                if (AppConstants.OrderStatus.waitPay == item.order_status) {
                    helper.setOnClickListener(R.id.tvStatus, null)
                    helper.setBackgroundRes(R.id.tvStatus, R.color.no_color)
                    helper.setTextColor(R.id.tvStatus, resources.getColor(R.color.color_common_gray))
                } else if (AppConstants.OrderStatus.paid == item.order_status) {
                    // Reserved orders can still be cancelled
                    helper.setBackgroundRes(R.id.tvStatus, R.drawable.shape_bg_btn_blue_light)
                    helper.setTextColor(R.id.tvStatus, resources.getColor(R.color.color_white))
                    helper.setOnClickListener(R.id.tvStatus, View.OnClickListener {
                        // The cancel request is sent only from the confirm button of this dialog,
                        // never from the first tap on the row.
                        SimpleDialog.showDialogWithConfirmAndCancel(currentActivity, "", "确定取消此订单?",
                                View.OnClickListener {
                                    HttpUtils.orderCancel(UserCenter.getInstance().companyId, item.order_number)
                                            .subscribe(object : ApiCallBack<Any>(currentActivity) {
                                                override fun onNext(t: Any) {
                                                    // autoRefresh ends in onRefresh, which sets the
                                                    // offset to 1, so the list and totals reload from
                                                    // the first page and show the changed status.
                                                    refreshLayout.autoRefresh()
                                                }
                                            })
                                })
                    })
                    // This replaces the status text set above, so paid rows read as a cancel
                    // button rather than as a status.
                    helper.setText(R.id.tvStatus, "取消")
                } else {
                    helper.setOnClickListener(R.id.tvStatus, null)
                    helper.setBackgroundRes(R.id.tvStatus, R.color.no_color)
                    helper.setTextColor(R.id.tvStatus, resources.getColor(R.color.color_common_gray))
                }
                helper.setImageResource(R.id.imgMeal, CommUtils.getMealShowBg(item.menu_type))
                helper.setText(R.id.tvPackage, item.menu_name)
                helper.setText(R.id.tvAddress, item.business_name)
                helper.setText(R.id.tvPrice, "¥" + item.menu_price)
                helper.setText(R.id.tvNum, "x" + item.menu_num)
            }
        }
        // The adapter shows this while entities is empty, for example before the first reply
        // arrives or when a filter matches nothing.
        adapter.emptyView = emptyView
        recycler.addItemDecoration(DividerDecoration(currentActivity, LinearLayout.HORIZONTAL, 20, resources.getColor(R.color.no_color)))
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        recycler.adapter = adapter
        recycler.setHasFixedSize(true)

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Asks for the next page: with pages 1 and 2 shown the offset is 2, so this
                // requests 3, and onNext appends because the offset is not 1.
                body.offset++
                loadOrder()
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Page 1 makes onNext clear entities and rewrite the totals before it adds rows.
                body.offset = 1
                loadOrder()
            }
        })
        adapter.setOnItemClickListener { adapter, view, i ->
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.llFilter) {

        } else if (v.id == R.id.llMealType) {
            // Opening one panel hides the other two, so at most one filter list is open at a time.
            findViewById<FilterView>(R.id.filterMealType).show()
            findViewById<FilterView>(R.id.filterDepartment).hide()
            findViewById<FilterView>(R.id.filterCompany).hide()
        } else if (v.id == R.id.llDepartment) {
            findViewById<FilterView>(R.id.filterMealType).hide()
            findViewById<FilterView>(R.id.filterDepartment).show()
            findViewById<FilterView>(R.id.filterCompany).hide()
        } else if (v.id == R.id.llCompany) {
            findViewById<FilterView>(R.id.filterMealType).hide()
            findViewById<FilterView>(R.id.filterDepartment).hide()
            findViewById<FilterView>(R.id.filterCompany).show()
        }
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        body.companyId = UserCenter.getInstance().managerCompanyId
        body.businessId = choiceBusinessId
        // This is the date passed in through start; if the extra is missing, getStringExtra gives
        // null.
        body.date = intent.getStringExtra("comm_key")
        loadOrder()
    }

    /**
     * Callers set the offset and filter fields before calling. onNext reads body.offset when the
     * reply arrives to decide between replacing and appending.
     */
    internal fun loadOrder() {
        HttpUtils.onlineOrderDetail(body)
                .subscribe(object : ApiCallBack<ModelOrderOnline>(currentActivity) {
                    override fun onNext(t: ModelOrderOnline) {
                        // Only a first-page reply clears the list and sets the totals. Totals in
                        // later pages are ignored, so the header keeps the figures from page 1.
                        if (body.offset == 1) {
                            entities.clear()
                            tvFilterPrice.text = "¥" + t.statData.total_price
                            tvFilterNum.text = t.statData.total_num.toString() + "份"
                        }

                        entities.addAll(t.detailData)
                        adapter.notifyDataSetChanged()
                        ViewUtils.setRefreshViewState(refreshLayout)
                        // Each panel is filled once, from the first reply that reaches this point.
                        // Later replies, filtered ones included, leave the options unchanged, so a
                        // narrowed result never shrinks the choices.
                        if (findViewById<FilterView>(R.id.filterMealType).isEmpty) {
                            // Each filter gets a leading entry with id 0 as the "all" choice,
                            // followed by the server's key/value pairs.
                            var options = ArrayList<ModelDialog>()
                            options.add(ModelDialog(0, "全部"))
                            for ((key, value) in t.initMealSection) {
                                options.add(ModelDialog(key, value))
                            }
                            findViewById<FilterView>(R.id.filterMealType).loadDate(options, object : FilterView.OnItemClickListener {
                                override fun onItemClick(model: ModelDialog) {
                                    findViewById<TextView>(R.id.tvInitMealSection).text = model.txt
                                    // The three filters read different id forms: meal section uses
                                    // getId(), department uses the string idStr, and business uses
                                    // the numeric id.
                                    body.mealSection = model.getId()
                                    // Going back to page 1 makes the filtered reply replace the
                                    // list instead of being appended to the rows already shown.
                                    body.offset = 1
                                    loadOrder()
                                }
                            })
                        }
                        if (findViewById<FilterView>(R.id.filterDepartment).isEmpty) {
                            var options = ArrayList<ModelDialog>()
                            options.add(ModelDialog(0, "全部"))
                            for ((key, value) in t.initDepartmentList) {
                                options.add(ModelDialog(key, value))
                            }
                            findViewById<FilterView>(R.id.filterDepartment).loadDate(options, object : FilterView.OnItemClickListener {
                                override fun onItemClick(model: ModelDialog) {
                                    findViewById<TextView>(R.id.tvInitDepartment).text = model.txt
                                    // Department is sent as text, so the "all" entry passes its
                                    // idStr rather than a number.
                                    body.department = model.idStr
                                    body.offset = 1
                                    loadOrder()
                                }
                            })
                        }

                        if (findViewById<FilterView>(R.id.filterCompany).isEmpty) {
                            var options = ArrayList<ModelDialog>()
                            options.add(ModelDialog(0, "全部"))
                            for ((key, value) in t.initBusinessList) {
                                options.add(ModelDialog(key, value))
                            }
                            findViewById<FilterView>(R.id.filterCompany).loadDate(options, object : FilterView.OnItemClickListener {
                                override fun onItemClick(model: ModelDialog) {
                                    findViewById<TextView>(R.id.tvInitBusiness).text = model.txt
                                    // businessId takes the dialog's numeric id. The "all" entry
                                    // sends 0.
                                    body.businessId = model.id
                                    body.offset = 1
                                    loadOrder()
                                }
                            })
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A failed load-more gives its page back, so the next one asks for that
                        // page again instead of skipping it.
                        if (body.offset > 1) {
                            body.offset--
                        }
                        // This is called on the failure path just as in onNext, so the refresh
                        // layout's state is updated after a failed request too.
                        ViewUtils.setRefreshViewState(refreshLayout)
                    }
                })
    }
}
