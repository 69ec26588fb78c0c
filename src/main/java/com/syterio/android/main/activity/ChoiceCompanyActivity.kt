/*
 * Lets the user pick a company from a searchable list and returns it to the calling screen as an
 * activity result under request code 1. The launchers may set a "type" extra, which initView
 * reads. Type 1 lists the user's companies, and a tap also makes the chosen one current in
 * UserCenter and preferences. Any other type lists companies related to the managed company.
 * initData builds the adapter over the shared entities list, and each load or search submit
 * refills that list in place.
 */
package com.syterio.android.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import com.blankj.utilcode.util.SPStaticUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.eventbus.EventBusUtils
import com.syterio.android.business.controls.eventbus.model.EventRefreshBalance
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.network.HttpUtils
import com.syterio.android.business.network.model.ModelCompany
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.main.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ChoiceCompanyActivity : LonelyBaseActivity() {

    lateinit var recycler: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var emptyView: EmptyView
    lateinit var adapter: BaseQuickAdapter<ModelCompany, BaseViewHolder>
    /**
     * Backing list handed to the adapter in initData. Loads change it in place, so reassigning it
     * would leave the adapter showing the old list.
     */
    var entities = ArrayList<ModelCompany>()
    lateinit var searchAutoComplete: SearchView.SearchAutoComplete
    /**
     * Holds the last submitted query, so a later reload repeats the same filter.
     */
    var searchKey = ""
    /**
     * Falls back to 1 when the extra is absent, so the Fragment and one-argument launchers always
     * open the type 1 list.
     */
    var type = 1

    companion object {
        fun start(context: Activity) {
            val intent = Intent()
            intent.setClass(context, ChoiceCompanyActivity::class.java)
            context.startActivityForResult(intent, 1)
        }

        fun start(context: Activity, type: Int) {
            val intent = Intent()
            intent.setClass(context, ChoiceCompanyActivity::class.java)
            intent.putExtra("type", type)
            context.startActivityForResult(intent, 1)
        }

        /**
         * Sets no type extra, and the result goes to the Fragment's onActivityResult with request
         * code 1.
         */
        fun start(context: Fragment) {
            val intent = Intent()
            intent.setClass(context.context, ChoiceCompanyActivity::class.java)
            context.startActivityForResult(intent, 1)
        }
    }

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_choice_company, true, true)
    }

    override fun initView() {
        type = intent.getIntExtra("type", 1)
        setActivityTitle("选择公司")
        recycler = findViewById(R.id.recycler)
        refreshLayout = findViewById(R.id.refreshLayout)
        emptyView = EmptyView(currentActivity)
        emptyView.setEmptyTxt("暂无数据")
        initSearchView()
    }

    private fun initSearchView() {
        searchAutoComplete = findViewById<SearchView>(R.id.searchView).findViewById(R.id.search_src_text)
        ViewUtils.setSearchViewStyle(resources, searchAutoComplete)

        // Only a submit triggers a request, so typing without submitting leaves the list
        // unchanged. Returning false keeps the SearchView's default handling.
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                searchKey = s
                loadCompany()
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                return false
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {

        adapter = object : BaseQuickAdapter<ModelCompany, BaseViewHolder>(R.layout.main_item_company, entities) {
            override fun convert(helper: BaseViewHolder, item: ModelCompany) {
                helper.setText(R.id.txt, item.company_name)
                // Shows the tip only on the row whose company_id matches the id saved under
                // "ChoiceCompany" by a previous type 1 pick.
                if (SPStaticUtils.getInt("ChoiceCompany") == item.company_id) {
                    helper.setVisible(R.id.tvTip, true)
                } else {
                    helper.setVisible(R.id.tvTip, false)
                }
            }
        }

        // The adapter shows this whenever entities is empty, including when a search returns no
        // rows.
        adapter.setEmptyView(emptyView)

        recycler.layoutManager = LinearLayoutManager(currentActivity)
        recycler.setHasFixedSize(true)
        recycler.adapter = adapter
        recycler.addItemDecoration(DividerDecoration(currentActivity, 0,
                1, resources.getColor(R.color.color_line)))

        // Both pull gestures are off, so the list changes only through the network load and search
        // submits.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)

        // Position i indexes entities directly because it is the same list the adapter displays.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            val entity = entities[i]
            // Only type 1 switches the user's own company; a billing company (type 2) is just
            // handed back to the caller.
            if (type == 1) {
                UserCenter.getInstance().updateCompanyId(entity.company_id)
                UserCenter.getInstance().companyUserType = entity.user_type
                UserCenter.getInstance().companyBalance = entity.user_balance
                EventBusUtils.post(EventRefreshBalance(), true)
                SPStaticUtils.put("ChoiceCompany", entity.company_id)
            }

            // Every type returns the tapped company as the "entity" extra with RESULT_OK and
            // closes the screen.
            val intent = Intent()
            intent.putExtra("entity", entity)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    /**
     * Runs the first load with the current searchKey after the base class's own network step.
     */
    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        loadCompany()
    }

    /**
     * The callbacks use adapter, which initData assigns, so results must not arrive before
     * initData has run. Each success clears and refills entities: three old rows followed by two
     * results leaves exactly two.
     */
    private fun loadCompany() {
        if (type == 1) {
            HttpUtils.companyListSearch(searchKey)
                    .subscribe(object : ApiCallBack<ArrayList<ModelCompany>>(currentActivity) {
                        override fun onNext(t: ArrayList<ModelCompany>) {
                            entities.clear()
                            entities.addAll(t)
                            adapter.notifyDataSetChanged()
                        }
                    })
        } else {
            // Other types are scoped to the company the user manages and filtered by the same
            // search key.
            val companyId = UserCenter.getInstance().managerCompanyId
            com.syterio.android.main.network.HttpUtils.relationList(companyId, searchKey)
                    .subscribe(object : ApiCallBack<ArrayList<ModelCompany>>(currentActivity) {
                        override fun onNext(t: ArrayList<ModelCompany>) {
                            entities.clear()
                            entities.addAll(t)
                            adapter.notifyDataSetChanged()
                        }
                    })
        }
    }

}
