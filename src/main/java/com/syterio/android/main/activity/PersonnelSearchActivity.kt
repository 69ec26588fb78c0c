/*
 * Shows a searchable, paged list of employees and opens an edit screen for the tapped one.
 * Submitting a query, pulling to refresh and loading more all change the shared `body` request
 * (name and offset) and then call `loadUser`. `loadUser` sends `body` and puts the result into
 * `entities`, the list the adapter displays. An offset of 1 replaces the list, and any other
 * offset appends to it. `loadDataByNetwork` copies the company id into `body`, and requests carry
 * it from then on.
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
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.controls.view.TitleBar
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.network.model.ModelUser
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.main.R
import com.syterio.android.main.network.HttpUtils
import com.syterio.android.main.network.body.BodyPersonnel
import com.syterio.android.network.ex.AppException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class PersonnelSearchActivity : LonelyBaseActivity() {

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, PersonnelSearchActivity::class.java)
            activity.startActivity(intent)
        }
    }

    lateinit var searchAutoComplete: SearchView.SearchAutoComplete

    lateinit var recycler: RecyclerView

    lateinit var refreshLayout: SmartRefreshLayout;

    lateinit var adapter: BaseQuickAdapter<ModelUser, BaseViewHolder>

    /**
     * The adapter is built on this same list, so `clear`/`addAll` followed by
     * `notifyDataSetChanged` is enough to redraw, and an empty list shows `emptyView`.
     */
    var entities = arrayListOf<ModelUser>()

    lateinit var emptyView: EmptyView

    /**
     * Mutable request state shared by every search, refresh and load-more: name, offset and
     * company id all live here.
     */
    var body = BodyPersonnel()

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_personnel_search, false, true)
    }

    override fun initView() {
        findViewById<TitleBar>(R.id.titleBar).leftLayout.visibility = View.GONE

        recycler = findViewById(R.id.recycler)
        refreshLayout = findViewById(R.id.refreshLayout)

        emptyView = EmptyView(currentActivity)
        emptyView.setEmptyTxt("暂无员工")
        initSearchView()
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { finish() }
    }

    private fun initSearchView() {
        searchAutoComplete = findViewById<SearchView>(R.id.searchView).findViewById(R.id.search_src_text)
        ViewUtils.setSearchViewStyle(resources, searchAutoComplete)
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(s: String): Boolean {
                // A new query starts again at offset 1 so its results replace the previous query's
                // rows. Returning false leaves the SearchView's default submit handling in place.
                body.offset = 1
                body.name = s
                loadUser()
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                return false
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        adapter = object : BaseQuickAdapter<ModelUser, BaseViewHolder>(R.layout.main_item_personnal, entities) {

            override fun convert(helper: BaseViewHolder, item: ModelUser) {
                helper.setText(R.id.tvName, item.name)
                // 邮箱
                helper.getView<View>(R.id.llEmail).visibility = if (StringUtils.isTrimEmpty(item.email)) View.GONE else View.VISIBLE
                // 手机号
                helper.getView<View>(R.id.llPhone).visibility = if (StringUtils.isTrimEmpty(item.phone)) View.GONE else View.VISIBLE
                helper.setText(R.id.tvEmail, item.email)
                helper.setText(R.id.tvPhone, item.phone)
                // Only `user_status == 0` shows both this view and `tvNo`; every other status
                // hides them.
                helper.getView<View>(R.id.view).visibility = if (item.user_status == 0) View.VISIBLE else View.GONE
                helper.setVisible(R.id.tvNo, item.user_status == 0)
            }
        }
        adapter.setEmptyView(emptyView)
        recycler.adapter = adapter

        adapter.setOnItemClickListener { _, _, position ->
            try {
                // `position` indexes `entities` directly because the adapter is backed by that
                // list.
                PersonnelEditActivity.start(currentActivity!!, entities[position]);
            } catch (e: Exception) {
            }
        }
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Each load-more advances the offset by one: after a query at 1, two load-mores
                // send 2 and then 3 with the same name.
                body.offset = body.offset + 1
                loadUser()
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Refresh keeps the current name and only resets the offset, so the list reloads
                // from the start.
                body.offset = 1
                loadUser()
            }

        })
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        // Search requests are filtered by the company id held in `UserCenter`.
        body.companyId = UserCenter.getInstance().managerCompanyId
    }

    private fun loadUser() {
        // The name is captured when the request is sent so the response can be matched against it.
        // If "a" is submitted and then "ab", the late reply for "a" sees `body.name == "ab"` and
        // is skipped.
        val name = body.name
        HttpUtils.userList(body)
                .subscribe(object : ApiCallBack<ArrayList<ModelUser>>(currentActivity) {
                    override fun onNext(modelUsers: ArrayList<ModelUser>) {
                        // A page of an earlier query that arrives late is dropped.
                        if (name != body.name) return
                        // The offset is read when the response arrives, not when the request was
                        // sent, so whatever is current at that moment decides between replacing
                        // and appending.
                        if (body.offset == 1) {
                            entities.clear()
                        }
                        entities.addAll(modelUsers)
                        adapter.notifyDataSetChanged()
                        // Called on both success and error so the refresh and load-more indicators
                        // always stop.
                        ViewUtils.setRefreshViewState(refreshLayout)
                    }

                    override fun onError(ex: AppException) {
                        super.onError(ex)
                        ViewUtils.setRefreshViewState(refreshLayout)
                    }
                })
    }
}
