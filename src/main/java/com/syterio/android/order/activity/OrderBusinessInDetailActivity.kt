/*
 * Shows a paged list of enterprise meal order details for one date, with three filters for meal
 * section, department and business. The caller passes the date under "comm_key". loadDataByNetwork
 * fills the shared request body with company, business and date, then loadOrder fetches a page.
 * Refresh sets body.offset to 1 and load-more raises it. loadOrder replaces entities on page 1 and
 * appends on later pages. The three FilterView panels are filled from a response whenever they
 * report empty, and each choice writes its value into body, goes back to page 1 and reloads.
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
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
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

/**
 * 企业餐订单详情
 */
class OrderBusinessInDetailActivity : LonelyBaseActivity(), View.OnClickListener {

    /**
     * The one request object used by refresh, load-more, every filter choice and the search
     * screen. Its offset is the page number, counted from 1, and filter fields stay set while
     * paging.
     */
    val body = BodyOrderEnterprise()
    lateinit var adapter: BaseQuickAdapter<ModelOrderOnlineDetail, BaseViewHolder>
    lateinit var emptyView: EmptyView
    /**
     * The adapter is built on this very list, so loadOrder clears and fills it in place and then
     * calls notifyDataSetChanged instead of assigning a new list.
     */
    var entities: ArrayList<ModelOrderOnlineDetail> = ArrayList()
    lateinit var recycler: RecyclerView
    lateinit var tvFilterName: TextView
    lateinit var tvFilterPrice: TextView
    lateinit var tvFilterNum: TextView
    lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Starts at -1 and is copied into body.businessId on every loadDataByNetwork call; a business
     * picked in the filter writes body.businessId directly and leaves this field unchanged.
     */
    var choiceBusinessId = -1

    companion object {

        /**
         * The date goes under "comm_key", the key loadDataByNetwork reads back into body.date, so
         * both places must use the same key.
         */
        fun start(activity: Activity, date: String, price: String, num: String) {
            var intent = Intent(activity, OrderBusinessInDetailActivity::class.java)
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
        // Attached as the adapter's empty view in initData, so it shows whenever entities has no
        // rows.
        emptyView = EmptyView(currentActivity)

        tvFilterName = findViewById(R.id.tvFilterName)
        tvFilterPrice = findViewById(R.id.tvFilterPrice)
        tvFilterNum = findViewById(R.id.tvFilterNum)

        // Each of these three headers routes to onClick, which shows its own filter panel and
        // hides the other two.
        findViewById<LinearLayout>(R.id.llMealType).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llDepartment).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCompany).setOnClickListener(this)
    }


    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {

        // Passes the same body to the search screen, so the date, company and any filters already
        // chosen there go with it.
        mTitleBarView.initRight("", R.mipmap.ic_search, View.OnClickListener {
            OrderBusinessInSearchActivity.start(currentActivity, body)
        })

        adapter = object : BaseQuickAdapter<ModelOrderOnlineDetail, BaseViewHolder>(
            R.layout.order_item_order_enterprise_detail, entities
        ) {
            override fun convert(helper: BaseViewHolder, item: ModelOrderOnlineDetail) {

                helper.setText(R.id.tvName, item.customer_name)

                helper.setText(R.id.tvDepartment, item.department)
                // StringUtils.isTrimEmpty is true for null or whitespace-only text, so a blank
                // department removes the row from layout instead of leaving an empty line.
                helper.getView<View>(R.id.tvDepartment).visibility =
                    if (StringUtils.isTrimEmpty(item.department)) View.GONE else View.VISIBLE

                helper.setText(R.id.tvStatus, item.created_at)
                helper.setImageResource(R.id.imgMeal, CommUtils.getMealShowBg(item.menu_type))

                helper.setText(R.id.tvPackage, item.menu_name)
                // The package name is bound but its view is always hidden.
                helper.getView<View>(R.id.tvPackage).visibility = View.GONE

                helper.setText(R.id.tvAddress, item.business_name)
                helper.setText(R.id.tvPrice, "¥" + item.real_price)
                // The label starts with "补贴" when pay_type is 1 and "余额" for any other value,
                // followed by the meal text CommUtils gives for menu_type.
                helper.setText(
                    R.id.tvNum,
                    (if (item.pay_type == 1) "补贴" else "余额") + CommUtils.getMealShowStr(item.menu_type)
                )
            }
        }
        adapter.emptyView = emptyView
        recycler.addItemDecoration(
            DividerDecoration(
                currentActivity,
                0,
                10,
                resources.getColor(R.color.no_color)
            )
        )
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        recycler.adapter = adapter
        recycler.setHasFixedSize(true)

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // The page number is raised before the request; if the request fails, onError in
                // loadOrder lowers it again.
                body.offset = body.offset + 1
                loadOrder()
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Page 1 tells loadOrder to clear the list and refresh the totals instead of
                // appending.
                body.offset = 1
                loadOrder()
            }
        })

    }

    /**
     * Exactly one filter panel is shown at a time; the llMealType, llDepartment and llCompany
     * branches each show one panel and hide the other two.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.llFilter -> {

            }
            R.id.llMealType -> {
                findViewById<FilterView>(R.id.filterMealType).show()
                findViewById<FilterView>(R.id.filterDepartment).hide()
                findViewById<FilterView>(R.id.filterCompany).hide()
            }
            R.id.llDepartment -> {
                findViewById<FilterView>(R.id.filterMealType).hide()
                findViewById<FilterView>(R.id.filterDepartment).show()
                findViewById<FilterView>(R.id.filterCompany).hide()
            }
            R.id.llCompany -> {
                findViewById<FilterView>(R.id.filterMealType).hide()
                findViewById<FilterView>(R.id.filterDepartment).hide()
                findViewById<FilterView>(R.id.filterCompany).show()
            }
        }
    }

    /**
     * companyId comes from the signed-in manager, and date from the launching intent. Each call
     * also resets body.businessId to choiceBusinessId, replacing any business picked in the
     * filter.
     */
    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        var userCenter = UserCenter.getInstance()
        body.companyId = userCenter.getManagerCompanyId()
        body.businessId = choiceBusinessId
        body.date = intent.getStringExtra("comm_key")

        loadOrder()
    }

    /**
     * Sends body exactly as it stands, so callers set offset and any filter field before calling.
     * Refresh, load-more and every filter choice all come through here.
     */
    private fun loadOrder() {
        HttpUtils.companyOfflineOrderDetail(body)
            .subscribe(object : ApiCallBack<ModelOrderOnline>(currentActivity) {
                override fun onNext(t: ModelOrderOnline) {


                    // Only the first page resets the list and the totals; for example total_price
                    // 12.5 and total_num 3 show "¥12.5" and "3份".
                    if (body.offset == 1) {
                        entities.clear()
                        tvFilterPrice.text = "¥" + t.statData.total_price
                        tvFilterNum.text = "${t.statData.total_num}份"
                    }

                    // Rows are added only when total_num is positive. On page 1 a zero total
                    // leaves the list cleared, so the empty view appears.
                    if (t.statData.total_num > 0) {
                        entities.addAll(t.detailData)
                    }
                    adapter.notifyDataSetChanged()

                    // Called on success here and again in onError, so the refresh layout's state
                    // is updated on both paths.
                    ViewUtils.setRefreshViewState(refreshLayout)


                    // Filter options are rebuilt from the response whenever the view reports
                    // isEmpty. Each list starts with "全部" under id 0.
                    if (findViewById<FilterView>(R.id.filterMealType).isEmpty) {
                        // The list is "全部" with id 0 followed by each entry of initMealSection in
                        // map order; a choice stores its id in body.mealSection.
                        var options = ArrayList<ModelDialog>()
                        options.add(ModelDialog(0, "全部"))
                        t.initMealSection.forEach {
                            options.add(ModelDialog(it.key, it.value))
                        }
                        findViewById<FilterView>(R.id.filterMealType)
                            .loadDate(options, object : FilterView.OnItemClickListener {
                                override fun onItemClick(model: ModelDialog) {
                                    findViewById<TextView>(R.id.tvInitMealSection).text = model.txt
                                    body.mealSection = model.getId()
                                    body.offset = 1
                                    loadOrder()
                                }
                            })
                    }

                    if (findViewById<FilterView>(R.id.filterDepartment).isEmpty) {
                        var options = ArrayList<ModelDialog>()
                        options.add(ModelDialog(0, "全部"))
                        t.initDepartmentList.forEach {
                            options.add(ModelDialog(it.key, it.value))
                        }
                        findViewById<FilterView>(R.id.filterDepartment)
                            .loadDate(options, object : FilterView.OnItemClickListener {
                                override fun onItemClick(model: ModelDialog) {
                                    findViewById<TextView>(R.id.tvInitDepartment).text = model.txt
                                    // Department filtering sends the option's idStr, not its
                                    // numeric id, unlike the other two filters.
                                    body.department = model.idStr
                                    body.offset = 1
                                    loadOrder()
                                }
                            })
                    }


                    if (findViewById<FilterView>(R.id.filterCompany).isEmpty) {
                        var options = ArrayList<ModelDialog>()
                        options.add(ModelDialog(0, "全部"))
                        t.initBusinessList.forEach {
                            options.add(ModelDialog(it.key, it.value))
                        }
                        findViewById<FilterView>(R.id.filterCompany)
                            .loadDate(options, object : FilterView.OnItemClickListener {
                                override fun onItemClick(model: ModelDialog) {
                                    findViewById<TextView>(R.id.tvInitBusiness).text = model.txt
                                    // The business id is sent as an Int, so choosing "全部" sends
                                    // businessId 0.
                                    body.businessId = model.getId()!!.toInt()
                                    body.offset = 1
                                    loadOrder()
                                }
                            })
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A failed load-more gives its page back, so the next one asks for that page
                    // again instead of skipping it.
                    if (body.offset > 1) {
                        body.offset = body.offset - 1
                    }
                    ViewUtils.setRefreshViewState(refreshLayout)
                }
            })
    }
}
