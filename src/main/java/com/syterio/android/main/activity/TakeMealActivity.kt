/*
 * Lists the user's meal pickup records page by page and lets them show a pickup code that is then
 * checked against the server until it resolves. Pull-to-refresh, load-more and loadDataByNetwork
 * all set the shared body offset and call loadOrder, which fills entities for the row adapter.
 * Tapping a status-1 row resets that code's result, opens a CodeDialog and posts runnable, which
 * calls checkStatus. checkStatus reschedules itself through handler until a verdict arrives or the
 * dialog closes, then a ConfirmDialog reloads the list from page 1. codeDialog, currentCode and
 * runnable are shared by the tap handler and the polling, and onDestroy clears whatever is still
 * queued on handler.
 */
package com.syterio.android.main.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.controls.dialog.ConfirmDialog
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.util.CommUtils
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.main.R
import com.syterio.android.main.controls.dialog.CodeDialog
import com.syterio.android.main.network.HttpUtils
import com.syterio.android.main.network.body.BodyMealRecord
import com.syterio.android.main.network.model.ModelTakeCodeDetail
import com.syterio.android.network.ex.AppException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class TakeMealActivity : LonelyBaseActivity() {

    companion object {
        /**
         * Opens the screen from the given activity with no extras.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, TakeMealActivity::class.java)
            activity.startActivity(intent)
        }
    }

    lateinit var recycler: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var adapter: BaseQuickAdapter<ModelTakeCodeDetail, BaseViewHolder>
    lateinit var emptyView: EmptyView
    lateinit var codeDialog: CodeDialog
    /**
     * Carries the page offset of each list request, where 1 is the first page; refresh, load-more
     * and reload all move it.
     */
    val body = BodyMealRecord()
    /**
     * Handed to the adapter in initData; loadOrder only clears and appends to this list, then
     * notifies the adapter.
     */
    var entities = ArrayList<ModelTakeCodeDetail>()
    /**
     * Created with no looper argument while the activity is built, so posted checks run on that
     * thread.
     */
    internal var handler = Handler()
    internal var runnable: Runnable? = null
    /**
     * Milliseconds between two status checks, so a pending code is checked every 3 seconds.
     */
    internal var delayedTime = 3000L
    /**
     * The code that checkStatus asks about; it stays empty until a code is first opened.
     */
    var currentCode = ""

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_take_meal, true, true)
    }

    override fun initView() {
        setActivityTitle("取餐扫码验证")
        recycler = findViewById(R.id.recycler)
        refreshLayout = findViewById(R.id.refreshLayout)
        // Set on the adapter in initData, so it shows while entities is empty.
        emptyView = EmptyView(currentActivity)
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        // Binds one pickup record per row, including its status button and a nested list of its
        // dishes.
        adapter = object : BaseQuickAdapter<ModelTakeCodeDetail, BaseViewHolder>(R.layout.main_item_take_record, entities) {

            override fun convert(helper: BaseViewHolder, item: ModelTakeCodeDetail) {
                helper.setText(R.id.tvName, item.customer_name)
                // A department of only spaces counts as empty; both branches set visibility
                // because a reused row may carry the other state.
                if (StringUtils.isTrimEmpty(item.user_department))
                    helper.getView<TextView>(R.id.tvDepartment).visibility = View.GONE
                else {
                    helper.setText(R.id.tvDepartment, item.user_department)
                    helper.getView<TextView>(R.id.tvDepartment).visibility = View.VISIBLE
                }
                // The meal image is picked from menu_type by CommUtils.
                helper.setImageResource(R.id.imgMeal, CommUtils.getMealShowBg(item.menu_type))
                helper.setText(R.id.tvPackage, item.business_name)
                val status = item.diningcode_status
                val tvStatus = helper.getView<TextView>(R.id.tvStatus)
                // Status 0 has no action, 1 shows a tappable button that opens the pickup code,
                // and 2 means the meal was already collected. A reused row drops the handler of
                // the item it showed before.
                tvStatus.setOnClickListener(null)
                if (status==0) {
                    tvStatus.text  = "无需取餐"
                    tvStatus.setTextColor(resources.getColor(R.color.colorGray99))
                    tvStatus.setBackgroundResource(R.color.color_white)
                }else if (status==1){
                    tvStatus.text  = "取餐码"
                    tvStatus.setTextColor(resources.getColor(R.color.color_white))
                    tvStatus.setBackgroundResource(R.drawable.shape_bg_btn_blue_light)
                    tvStatus.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            HttpUtils.diningcodeResultReset(item.diningcode).subscribe(object : ApiCallBack<String>(currentActivity) {
                                override fun onNext(t: String) {
                                    // One code shows at a time: a code still open is closed,
                                    // which ends its polling.
                                    if (::codeDialog.isInitialized) codeDialog.dismiss()
                                    codeDialog = CodeDialog.show(currentActivity,item.diningcode_qrcode)
                                    currentCode = item.diningcode
                                    // currentCode is set before the post because the runnable
                                    // reads it when it runs. Polling starts only after the reset
                                    // call succeeds, and a check still queued is replaced.
                                    handler.removeCallbacks(runnable)
                                    handler.post(runnable)
                                }

                            })
                        }

                    })
                }else if (status==2){
                    tvStatus.text  = "已取餐"
                    tvStatus.setTextColor(resources.getColor(R.color.color_common_gray))
                    tvStatus.setBackgroundResource(R.color.color_white)
                }
                // menu_info is a map, so its values are shown in the map's iteration order.
                val menuList = ArrayList<ModelTakeCodeDetail.ModelMenu>()
                item.menu_info.values.forEach { entity ->
                    menuList.add(entity)
                }
                val recyclerMeal = helper.getView<RecyclerView>(R.id.recyclerItem)
                // A new layout manager and inner adapter are set on every bind, so a reused row
                // never shows the dishes of an earlier item.
                recyclerMeal.setHasFixedSize(true)
                recyclerMeal.layoutManager = LinearLayoutManager(currentActivity)
                recyclerMeal.setAdapter(object : BaseQuickAdapter<ModelTakeCodeDetail.ModelMenu, BaseViewHolder>(R.layout.main_item_in_row, menuList) {
                    override fun convert(helper: BaseViewHolder, item: ModelTakeCodeDetail.ModelMenu) {
                        helper.setText(R.id.tvLeft, item.name)
                        // A dish with number 2 shows as "x2".
                        helper.setText(R.id.tvRight, "x" + item.number)
                    }

                })
            }
        }
        adapter.setEmptyView(emptyView)
        recycler.addItemDecoration(DividerDecoration(currentActivity, 0, 20, resources.getColor(R.color.no_color)))
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        recycler.adapter = adapter
        recycler.setHasFixedSize(true)
        // The two callbacks differ only in the offset they set before loading.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // From page 1 this moves to 2, and loadOrder then appends because the offset is no
                // longer 1.
                body.offset++
                loadOrder()
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Going back to 1 makes loadOrder clear entities before adding the result.
                body.offset = 1
                loadOrder()
            }

        })

        // Built here, before any row can be tapped, so the tap handler and checkStatus always post
        // this same object.
        runnable = Runnable {
            checkStatus()
        }

    }

    // Polls the code result until it succeeds, fails with response code 1, or its dialog closes
    private fun checkStatus() {
        // Captured when the check starts, so a reply that arrives after this dialog was closed or
        // replaced finds it not showing and is ignored.
        val dialog = codeDialog
        // currentCode is read when the request is sent, not when its reply arrives.
        HttpUtils.diningcodeResult(currentCode).subscribe(object : ApiCallBack<Any>(currentActivity) {
            // Any successful reply counts as verified; its value is not used.
            override fun onNext(t: Any) {
                if (dialog.isShowing) {
                    codeDialog.dismiss()
                    ConfirmDialog.show(currentActivity, "验证成功", R.mipmap.ic_confirm_8, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            loadDataByNetwork()
                        }
                    })
                    // Drops a check that may still be queued, so nothing runs after the verdict.
                    handler.removeCallbacks(runnable)
                }
            }

            override fun onError(ex: AppException) {
                // Response code 1 is treated as a final failure, and the server's message is shown
                // in the dialog.
                if (ex.responseCode == 1) {
                    if (dialog.isShowing) {
                        codeDialog.dismiss()
                        ConfirmDialog.show(currentActivity, ex.responseMessage, R.mipmap.ic_confirm_7, object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                loadDataByNetwork()
                            }
                        })
                        handler.removeCallbacks(runnable)
                    }
                } else if (dialog.isShowing) {
                    // Any error other than response code 1 schedules another check after
                    // delayedTime while the code still shows, so this is the only place the
                    // polling keeps going.
                    handler.postDelayed(runnable, delayedTime);
                }

            }

        })
    }

    override fun loadDataByNetwork() {
        // The base class's load step runs first, then this screen's own reload.
        super.loadDataByNetwork()
        // A reload (after a code is checked) starts again from page 1, which replaces the list.
        body.offset = 1
        loadOrder()
    }

    private fun loadOrder() {
        HttpUtils.diningcodeOrderListUser(body).subscribe(object : ApiCallBack<ArrayList<ModelTakeCodeDetail>>(currentActivity) {
            override fun onNext(t: ArrayList<ModelTakeCodeDetail>) {
                // Only page 1 replaces the list; any later page is appended after the rows already
                // loaded.
                if (body.offset == 1)
                    entities.clear()
                entities.addAll(t)
                adapter.notifyDataSetChanged()
                // Called after both success and error, so the refresh layout is told the load has
                // finished either way.
                ViewUtils.setRefreshViewState(refreshLayout)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ViewUtils.setRefreshViewState(refreshLayout)
            }

        })
    }

    override fun onDestroy() {
        // Removes any queued status check, and the call after it clears everything else still
        // posted to this handler before the activity is torn down.
        handler.removeCallbacks(runnable)
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
