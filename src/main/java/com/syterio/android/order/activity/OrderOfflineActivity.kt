/*
 * Shows a paged list of offline orders for the signed-in user's company, with pull-to-refresh and
 * load-more. The adapter is built once on the entities list, and later loads change that list in
 * place rather than replacing it. The refresh and load-more listeners only move body.offset and
 * then call loadOrder. loadDataByNetwork sets the company id and starts the first load. loadOrder
 * posts body, then replaces or appends rows according to the offset, and rolls the offset back if
 * the request fails. initView must run before initData, because initData uses the lateinit views.
 */
package com.syterio.android.order.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.util.CommUtils
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.network.ex.AppException
import com.syterio.android.order.R
import com.syterio.android.order.network.HttpUtils
import com.syterio.android.order.network.body.BodyOrderOffline
import com.syterio.android.order.network.model.ModelOderOffline
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * ARouter opens this screen by this path string.
 */
@Route(path = "/order/activity/OrderOfflineActivity")
class OrderOfflineActivity : LonelyBaseActivity() {

    lateinit var recycler: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var emptyView: EmptyView

    /**
     * Offset 1 marks a refresh; the first load is page 1 too, so it replaces the list. The
     * constructor's argument is the company id, which loadDataByNetwork sets before each load.
     */
    private var body = BodyOrderOffline(0)

    lateinit var adapter: BaseQuickAdapter<ModelOderOffline, BaseViewHolder>
    /**
     * The adapter keeps this exact list instance, so loadOrder only clears and adds to it;
     * assigning a new list here would leave the adapter showing the old rows.
     */
    var entities: ArrayList<ModelOderOffline> = ArrayList()

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_order_offline, true, true)
    }

    override fun initView() {
        setActivityTitle("线下订单列表")
        recycler = findViewById(R.id.recycler)
        refreshLayout = findViewById(R.id.refreshLayout)
        emptyView = EmptyView(currentActivity)
    }

    override fun initData(savedInstanceState: Bundle?) {
        adapter = object : BaseQuickAdapter<ModelOderOffline, BaseViewHolder>(R.layout.order_item_order_offline, entities) {
            override fun convert(helper: BaseViewHolder, item: ModelOderOffline) {
                helper.setText(R.id.tvLeft, item.business_name)
                // Joins the meal label with the payment source: pay_type 1 shows 补贴, and every
                // other value, such as 2, shows 余额.
                helper.setText(R.id.tvType, CommUtils.getMealShowStr(item.menu_type) + "" + (if (item.pay_type == 1) "补贴" else "余额"))
                helper.setText(R.id.tvRight, "￥" + item.barcode_real_price)
                helper.setText(R.id.tvNumber, "订单编号:" + item.barcode_order_number)
                // Prefixing with an empty string turns created_at into text, so a null time shows
                // as "null".
                helper.setText(R.id.tvTime, "" + item.created_at)
            }
        }
        // The adapter shows this view whenever entities is empty, so a first page with no rows
        // shows it.
        adapter.setEmptyView(emptyView)
        val manager = LinearLayoutManager(currentActivity)
        recycler.addItemDecoration(DividerDecoration(currentActivity, 0, 10, resources.getColor(R.color.no_color)))
        recycler.layoutManager = manager
        recycler.setHasFixedSize(true)
        recycler.adapter = adapter
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // The page number moves forward before the request, so 3 becomes 4. onError moves
                // it back if that page fails.
                body.offset++
                loadOrder()
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Resetting to 1 makes onNext clear the old rows before adding the new page.
                body.offset = 1
                loadOrder()
            }

        })
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        // The company id is set only here, so refresh and load-more keep whatever id the last full
        // load used.
        body.companyId = UserCenter.getInstance().companyId
        loadOrder()
    }

    private fun loadOrder() {
        HttpUtils.offlineOrderList(body).subscribe(object : ApiCallBack<ArrayList<ModelOderOffline>>(currentActivity) {
            override fun onNext(t: ArrayList<ModelOderOffline>) {
                if (body.offset == 1) {
                    entities.clear()
                }
                // An empty page adds nothing, so a load-more past the end leaves the list
                // unchanged.
                entities.addAll(t)
                adapter.notifyDataSetChanged()
                // This call is made on both success and failure, so the refresh and load-more
                // indicators are handled whatever the result.
                ViewUtils.setRefreshViewState(refreshLayout)
            }

            override fun onError(ex: AppException?) {
                super.onError(ex)
                // A failed load-more gives its page back, so the next one asks for that page again
                // instead of skipping it.
                if (body.offset > 1) {
                    body.offset--
                }
                ViewUtils.setRefreshViewState(refreshLayout)
            }
        })
    }

}
