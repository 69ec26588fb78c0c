/*
 * Searches one date's meal-order records by customer name and shows them as a paged list, with
 * each order's dishes in a nested list. The caller passes the date through start, and
 * loadDataByNetwork copies it and the manager's company id into the shared request body.
 * Submitting a query, pulling to refresh and loading more each change the body's offset and name,
 * then call loadOrder. loadOrder sends the body and fills the shared entities list that backs the
 * adapter.
 */
package com.syterio.android.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.controls.view.TitleBar
import com.syterio.android.business.network.ApiCallBack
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

/**
 * 根据姓名搜索订餐记录
 */
public class MealRecordSearchActivity : LonelyBaseActivity() {
    companion object {
        /**
         * The date is stored under "comm_key", the same key loadDataByNetwork reads back into the
         * request body.
         */
        fun start(activity: Activity, date: String) {
            val intent = Intent(activity, MealRecordSearchActivity::class.java)
            intent.putExtra("comm_key", date)
            activity.startActivity(intent)
        }
    }

    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recycler: RecyclerView
    lateinit var emptyView: EmptyView
    /**
     * Request state shared by search, refresh and load more; offset is a page number that starts
     * at 1.
     */
    var body = BodyMealRecordDetail()
    /**
     * This same list instance is given to the adapter in initData and changed in place by
     * loadOrder, so notifyDataSetChanged is enough to show new rows.
     */
    var entities = java.util.ArrayList<ModelMealRecordDetailData>()
    lateinit var adapter: BaseQuickAdapter<ModelMealRecordDetailData, BaseViewHolder>
    lateinit var searchAutoComplete: SearchView.SearchAutoComplete

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_meal_record_search, false, true)
    }

    override fun initView() {
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.leftLayout.visibility = View.GONE
        recycler = findViewById(R.id.recycler)
        refreshLayout = findViewById(R.id.refreshLayout)

        emptyView = EmptyView(currentActivity)
        emptyView.setEmptyTxt("暂无数据")

        initSearchView()

        findViewById<TextView>(R.id.tvCancel).setOnClickListener { finish() }
    }

    private fun initSearchView() {
        // search_src_text is the text field inside the SearchView; it is fetched so ViewUtils can
        // style it.
        searchAutoComplete = findViewById<SearchView>(R.id.searchView).findViewById(R.id.search_src_text)
        ViewUtils.setSearchViewStyle(resources, searchAutoComplete)
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // A new search goes back to page 1, so loadOrder replaces the old results instead
                // of appending to them.
                body.offset = 1
                body.customerName = query
                loadOrder()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        adapter = object : BaseQuickAdapter<ModelMealRecordDetailData, BaseViewHolder>(R.layout.main_item_meal_record_detail, entities) {
            override fun convert(helper: BaseViewHolder, item: ModelMealRecordDetailData) {
                helper.setText(R.id.tvName, item.customer_name)
                // A blank or whitespace-only department hides the row. Otherwise the row is set
                // visible again, because a recycled holder may still be hidden from an earlier
                // item.
                if (StringUtils.isTrimEmpty(item.user_department)) {
                    helper.getView<TextView>(R.id.tvDepartment).visibility = View.GONE
                } else {
                    helper.setText(R.id.tvDepartment, item.user_department)
                    helper.getView<TextView>(R.id.tvDepartment).visibility = View.VISIBLE
                }
                helper.setText(R.id.tvPackage, item.business_name)
                val tvStatus = helper.getView<TextView>(R.id.tvStatus)
                // diningcode_status 1 shows "未取餐" in red. Any other value, for example 0 or 2,
                // shows "已取餐" in the default gray.
                var color = resources.getColor(R.color.color_common_gray)
                val status =
                        if (item.diningcode_status == 1) {
                            //未取餐
                            color = resources.getColor(R.color.color_red)
                            "未取餐"
                        } else
                            "已取餐"
                tvStatus.text = status
                tvStatus.setTextColor(color)

                helper.setImageResource(R.id.imgMeal, CommUtils.getMealShowBg(item.menu_type))
                // menuInfo is a map; only its values are listed, in the map's iteration order.
                val list = java.util.ArrayList<ModelMealRecordDetailData.MenuInfoBean>()
                for (bean in item.menuInfo.values) {
                    list.add(bean)
                }
                // Each bind gives the nested list a new layout manager and adapter built from this
                // order's dishes.
                val recycler = helper.getView<RecyclerView>(R.id.recyclerItem)
                recycler.setHasFixedSize(true)
                recycler.layoutManager = LinearLayoutManager(currentActivity)
                recycler.adapter = object : BaseQuickAdapter<ModelMealRecordDetailData.MenuInfoBean, BaseViewHolder>(R.layout.main_item_in_row, list) {
                    override fun convert(helper: BaseViewHolder, item: ModelMealRecordDetailData.MenuInfoBean) {
                        helper.setText(R.id.tvLeft, item.name)
                        helper.setText(R.id.tvRight, "x" + item.number)
                    }
                }
            }
        }
        // Shown by the adapter while entities is empty, including before any search.
        adapter.emptyView = emptyView
        // Sets the layout manager and fixed size again, on top of the earlier calls, and adds the
        // divider decoration.
        recycler.run {
            addItemDecoration(DividerDecoration(currentActivity, 0, 20, resources.getColor(R.color.no_color)))
            layoutManager = LinearLayoutManager(currentActivity)
            // The qualified this is needed, because inside run a plain adapter would mean the
            // RecyclerView's own property.
            adapter = this@MealRecordSearchActivity.adapter
            setHasFixedSize(true)
        }

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout?) {
                // Load more asks for the next page. After page 1 it requests offset 2, and
                // loadOrder appends that page to the list.
                body.offset = body.offset + 1
                loadOrder()
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                // Refresh keeps the current customerName and reloads from page 1.
                body.offset = 1
                loadOrder()
            }

        })
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        // Company and date are filled in here, separately from the name and offset set by the
        // search and refresh handlers.
        body.companyId = UserCenter.getInstance().managerCompanyId
        body.date = this.intent.getStringExtra("comm_key")
    }

    private fun loadOrder() {
        // Called when the request starts and again on success and on error, so the refresh view is
        // updated on both outcomes.
        ViewUtils.setRefreshViewState(refreshLayout)
        HttpUtils.diningcodeOrderDetail(body).subscribe(object : ApiCallBack<ModelMealRecordDetailGroup>(currentActivity) {
            override fun onNext(t: ModelMealRecordDetailGroup) {
                // Page 1 replaces the list and later pages append to it. A search with 5 results
                // followed by a load more that returns 3 rows leaves 8 rows.
                if (body.offset == 1)
                    entities.clear()
                entities.addAll(t.orderData)
                adapter.notifyDataSetChanged()
                ViewUtils.setRefreshViewState(refreshLayout)
            }

            // On failure the list is left as it is; only the refresh view state is updated after
            // the base handling.
            override fun onError(e: Throwable) {
                super.onError(e)
                ViewUtils.setRefreshViewState(refreshLayout)
            }

        })
    }
}
