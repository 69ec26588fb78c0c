/*
 * An activity that searches a company's employee order details by name and shows them in a paged
 * list with pull-to-refresh and load-more. It gets a BodyOrderEnterprise request body from its
 * intent, copies the manager company id into it, then changes its name and offset fields as the
 * user submits a query, refreshes or scrolls for more. Every request goes through loadOrder, which
 * sends that body and fills the shared entities list. The adapter is built over that same list, so
 * it redraws whatever loadOrder put there once notified.
 */
package com.syterio.android.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.network.ApiCallBack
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
import kotlinx.android.synthetic.main.activity_order_business_in_search.*

/**
 * Description：单位员工搜索
 */
class OrderBusinessInSearchActivity : LonelyBaseActivity() {
    // Request body shared by every load; offset is the page number, with 1 meaning a fresh first
    // page, and name holds the last submitted query.
    lateinit var body: BodyOrderEnterprise
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var adapter: BaseQuickAdapter<ModelOrderOnlineDetail, BaseViewHolder>
    lateinit var recycler: RecyclerView
    lateinit var emptyView : EmptyView
    lateinit var searchAutoComplete: SearchView.SearchAutoComplete
    // Backing list handed to the adapter; loadOrder changes it in place rather than replacing it,
    // so notifyDataSetChanged shows the new rows.
    var entities : ArrayList<ModelOrderOnlineDetail> = ArrayList()

    companion object {
        fun start(activity: Activity, body: BodyOrderEnterprise) {
            val intent = Intent(activity, OrderBusinessInSearchActivity::class.java)
            // The body travels as an extra under "KEY", which loadIntent reads back under the same
            // key.
            intent.putExtra("KEY", body)
            activity.startActivity(intent)
        }
    }

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_order_business_in_search, false, true)
    }


    override fun loadIntent(intent: Intent) {
        super.loadIntent(intent)
        // The cast throws if the extra is absent, so the activity has to be started with a body,
        // as start does.
        body = intent.getSerializableExtra("KEY") as BodyOrderEnterprise
    }

    override fun initView() {
        titleBar.leftLayout.visibility = View.GONE
        recycler = findViewById(R.id.recycler)
        refreshLayout = findViewById(R.id.refreshLayout)
        emptyView = EmptyView(currentActivity)
        emptyView.setEmptyTxt("暂无数据")

        initSearchView()
        tvCancel.setOnClickListener { finish() }
    }

    private fun initSearchView() {
        // Grabs the SearchView's inner text field so ViewUtils can style it.
        searchAutoComplete = searchView.findViewById(R.id.search_src_text)
        ViewUtils.setSearchViewStyle(resources, searchAutoComplete)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Typing alone triggers no search; only a submitted query does.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // A new query starts again at page 1, so loadOrder clears the old rows before
                // adding the new ones.
                body.offset = 1
                body.name = query
                loadOrder()
                return false
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        adapter = object : BaseQuickAdapter<ModelOrderOnlineDetail, BaseViewHolder>
            (R.layout.order_item_order_enterprise_detail, entities) {
            override fun convert(helper: BaseViewHolder, item: ModelOrderOnlineDetail) {
                helper.setText(R.id.tvName, item.customer_name)
                helper.setText(R.id.tvDepartment, item.department)
                // The department row is hidden when the value is empty or only whitespace.
                helper.getView<View>(R.id.tvDepartment).visibility = if (StringUtils.isTrimEmpty(item.department)) View.GONE else View.VISIBLE
                helper.setText(R.id.tvStatus, item.created_at)
                helper.setImageResource(R.id.imgMeal,CommUtils.getMealShowBg(item.menu_type))
                helper.setText(R.id.tvPackage, item.menu_name)
                // The package name is set but the view is always hidden here.
                helper.getView<View>(R.id.tvPackage).visibility = View.GONE

                helper.setText(R.id.tvAddress,item.business_name)
                helper.setText(R.id.tvPrice, "¥" + item.real_price)
                // pay_type 1 gives "补贴" followed by the meal text, and any other value gives "余额"
                // followed by it.
                helper.setText(R.id.tvNum,(if(item.pay_type == 1) "补贴" else "余额")+ CommUtils.getMealShowStr(item.menu_type))

            }
        }
        // Shown by the adapter whenever entities holds no rows.
        adapter.setEmptyView(emptyView)

        recycler.addItemDecoration(DividerDecoration(currentActivity, 0, 20, resources.getColor(R.color.no_color)))
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        recycler.adapter = adapter
        recycler.setHasFixedSize(true)

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Pull-to-refresh goes back to page 1 and keeps the current name, so it repeats
                // the last search.
                body.offset = 1
                loadOrder()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Load-more asks for the next page, for example offset 2 becomes 3.
                body.offset++
                loadOrder()

            }
        })
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        val center = UserCenter.getInstance()
        // Puts the manager company id into the body so every later search request carries it.
        body.companyId = center.managerCompanyId
    }

    private fun loadOrder(){
        ViewUtils.setRefreshViewState(refreshLayout)
        HttpUtils.companyOfflineOrderDetailSearch(body)
                .subscribe(object : ApiCallBack<ModelOrderOnline>(currentActivity) {
                    override fun onNext(t: ModelOrderOnline) {
                        // Page 1 replaces the list, and later pages are appended to what is
                        // already shown.
                        if(body.offset== 1){
                            entities.clear()
                        }
                        // Rows are added only when total_num is above zero, so an empty first page
                        // leaves the list cleared and the empty view appears.
                        if (t.statData.total_num > 0) {
                            entities.addAll(t.detailData)
                        }
                        // Called even when nothing was added, so clearing the list for page 1 also
                        // shows up on screen.
                        adapter.notifyDataSetChanged()
                        ViewUtils.setRefreshViewState(refreshLayout)
                    }
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A failed load-more gives its page back, so the next one asks for that
                        // page again instead of skipping it.
                        if (body.offset > 1) {
                            body.offset--
                        }
                        ViewUtils.setRefreshViewState(refreshLayout)
                    }
                })
    }
}
