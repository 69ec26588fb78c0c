/*
 * Runs a business search screen: a submitted query or a pull-to-refresh requests the list of
 * offline businesses for the user's company and keyword, and the result replaces the whole list.
 * Each list entry is a group of ModelBusiness rows. The group's first row fills the card, and
 * every row fills one cell of a nested two-column grid of meal times. A location client started by
 * the first load supplies the position used for distance text, and each fix redraws the list.
 * onDestroy stops that client.
 */
package com.syterio.android.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.mapapi.model.LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.controls.view.TitleBar
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.network.model.ModelBusiness
import com.syterio.android.business.util.CommUtils
import com.syterio.android.business.util.GlideUtils
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.main.R
import com.syterio.android.main.network.HttpUtils
import com.syterio.android.network.ex.AppException
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class BusinessInSearchActivity : LonelyBaseActivity() {

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_business_in_search, false, true)
    }

    lateinit var emptyView: EmptyView
    /**
     * Each inner list is one card. The outer adapter is built on this same list object, so
     * clearing it, adding to it and notifying is enough to redraw. An empty inner list would fail
     * wherever index 0 is read.
     */
    var entities = ArrayList<ArrayList<ModelBusiness>>()
    lateinit var adapter: BaseQuickAdapter<ArrayList<ModelBusiness>, BaseViewHolder>
    /**
     * Stays 0 until loadDataByNetwork reads it from UserCenter. It is sent with every list request
     * and passed on to the payment screen.
     */
    internal var companyId: Int = 0
    lateinit var searchAutoComplete: SearchView.SearchAutoComplete
    lateinit var mLocationClient: LocationClient//定位的客户端
    /**
     * Distances are computed against (0, 0) until the first location fix replaces this value.
     */
    internal var myLocation = LatLng(0.0, 0.0)//我的位置坐标
    /**
     * Empty until the first submit, so a pull-to-refresh before any search sends an empty key.
     */
    internal var searchKey: String = ""

    override fun initView() {
        findViewById<TitleBar>(R.id.titleBar).leftLayout.setVisibility(View.GONE)
        emptyView = EmptyView(currentActivity)
        emptyView.setEmptyTxt("暂无数据")

        initSearchView()

        findViewById<TextView>(R.id.tvCancel).setOnClickListener { finish() }

        mLocationClient = LocationClient(currentActivity.applicationContext)
        // Every fix replaces myLocation and redraws all cards, so the distance text is recomputed.
        // The redraw is skipped while the list is empty.
        mLocationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation) {
                log("location:  " + bdLocation.longitude + "," + bdLocation.latitude)
                log("locationClient receive" + bdLocation.longitude)
                myLocation = LatLng(bdLocation.latitude, bdLocation.longitude)

                if (entities.size > 0 && adapter != null)
                    adapter.notifyDataSetChanged()
            }
        })
    }

    private fun initSearchView() {
        searchAutoComplete = findViewById<SearchView>(R.id.searchView).findViewById(R.id.search_src_text)
        ViewUtils.setSearchViewStyle(resources, searchAutoComplete)
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false here means typing alone never triggers a search; only a submit does.
            override fun onQueryTextChange(newText: String): Boolean = false

            // The key is saved before loading because pull-to-refresh reuses it later.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchKey = query
                loadBusiness()
                return false
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(currentActivity)
        adapter = object : BaseQuickAdapter<ArrayList<ModelBusiness>, BaseViewHolder>(R.layout.main_item_business_in, entities) {
            override fun convert(helper: BaseViewHolder, item: ArrayList<ModelBusiness>) {
                // Logo, name, address, description, distance and collection state come from the
                // first row only.
                val business = item[0]
                GlideUtils.loadImage(currentActivity, business.business_logo, helper.getView(R.id.img) as ImageView)
                helper.setText(R.id.tvName, business.business_name)
                helper.setText(R.id.tvAddress, business.business_address)
                helper.setText(R.id.tvDesc, business.business_info)
                // Measures from the business's bd09 coordinates to the current myLocation value,
                // so the text changes after each location fix.
                helper.setText(R.id.tvDistance, CommUtils.getShowLocationDistance(business.bd09_business_lnglat, myLocation))
                helper.setVisible(R.id.imgCollection, business.is_collect == 1)
                val recycler = helper.getView<RecyclerView>(R.id.recyclerItem)
                recycler.setHasFixedSize(true)
                recycler.layoutManager = GridLayoutManager(currentActivity, 2)
                // A new inner adapter is created on every bind. It is built on this group's rows,
                // giving one grid cell per row.
                recycler.adapter = object : BaseQuickAdapter<ModelBusiness, BaseViewHolder>(R.layout.main_item_business_in_row, item) {
                    override fun convert(helper: BaseViewHolder, item: ModelBusiness) {
                        helper.setBackgroundRes(R.id.tvLeft, CommUtils.getMealShowBg(item.offline_meal_type))
                        // Keeps the first five characters of each time, for example "09:30:00" and
                        // "14:00:00" become "09:30-14:00". Both strings need at least five
                        // characters.
                        helper.setText(R.id.tvRight, String.format("%s-%s", item.start_time.substring(0, 5), item.end_time.substring(0, 5)))

                    }
                }

                //营业时间
                var hours = false
                // hours becomes true if any row reports isHours, and once true it stays true.
                item.forEach {
                    if (!hours)
                        hours = it.isHours
                }
                // There are three states. Open with some row in hours shows the arrow and the
                // coloured icon. Open with no row in hours shows "未到营业时间". Not open shows "今日休息".
                // The last two use the grey icon.
                val imgRight = helper.getView<ImageView>(R.id.imgRight)
                val imgIcon = helper.getView<ImageView>(R.id.imgIcon)
                val tvStatus = helper.getView<TextView>(R.id.tvStatus)
                val view = helper.getView<View>(R.id.view)
                //营业中
                if (business.isOpen() && hours) {
                    imgRight.visibility = View.VISIBLE
                    tvStatus.visibility = View.GONE
                    view.visibility = View.GONE
                    imgIcon.setImageResource(R.mipmap.ic_order_business)
                } else {
                    imgRight.visibility = View.GONE
                    tvStatus.visibility = View.VISIBLE
                    view.visibility = View.VISIBLE
                    imgIcon.setImageResource(R.mipmap.ic_order_business_gray)
                    if (business.isOpen())
                        tvStatus.text = "未到营业时间"
                    else
                        tvStatus.text = "今日休息"
                }

                // Only the location area opens the location detail screen for the first row,
                // separately from the whole-card click.
                helper.setOnClickListener(R.id.llLocation, View.OnClickListener {
                    LocationDetailActivity.start(currentActivity, business)
                })
            }
        }
        // Repeats the bind-time check, so only cards shown as open lead to payment. Taps on other
        // cards do nothing.
        adapter.setOnItemClickListener { _, view, position ->
            var hours = false
            entities[position].forEach {
                if (!hours)
                    hours = it.isHours
            }
            val business = entities[position][0]
            if (business.isOpen() && hours)
                BusinessInPaymentActivity.actionStart(currentActivity, business.business_id, companyId, business)
        }

        // A refresh reloads with the saved searchKey. Load-more is turned off because each load
        // replaces the full list.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { layout -> loadBusiness() }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // Shown by the adapter whenever entities is empty, including before the first search.
        adapter.setEmptyView(emptyView)
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(DividerDecoration(currentActivity, 0, 20, resources.getColor(R.color.no_color)))
        // Replaces the layout manager set at the start of this method with an equivalent one.
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(currentActivity)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()

        companyId = UserCenter.getInstance().companyId
    }

    /**
     * Both success and error reset the refresh layout, so a pull-to-refresh never stays spinning.
     * On success the list is replaced rather than appended.
     */
    private fun loadBusiness() {
        HttpUtils.offlineBusinessList(companyId, searchKey)
                .subscribe(object : ApiCallBack<ArrayList<ArrayList<ModelBusiness>>>(currentActivity) {
                    override fun onNext(value: ArrayList<ArrayList<ModelBusiness>>) {
                        entities.clear()
                        entities.addAll(value)
                        adapter.notifyDataSetChanged()
                        //设置刷新
                        ViewUtils.setRefreshViewState(findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                    }

                    override fun onError(ex: AppException) {
                        super.onError(ex)
                        ViewUtils.setRefreshViewState(findViewById(R.id.refreshLayout))
                    }
                })

        // The location client starts on the first load only. Later loads find it already started
        // and skip this step.
        if (!mLocationClient.isStarted) {
            mLocationClient.start()
            log("locationClient start")
        }
    }

    /**
     * The client is stopped before super.onDestroy so no fix arrives after the activity is gone.
     */
    override fun onDestroy() {
        if (mLocationClient.isStarted) {
            mLocationClient.stop()
            log("locationClient stop")
        }
        super.onDestroy()
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, BusinessInSearchActivity::class.java))
        }
    }
}
