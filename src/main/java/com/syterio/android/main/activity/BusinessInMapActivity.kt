/*
 * Shows a company's offline businesses on a Baidu map, with a bottom card for the selected one,
 * and lets the user switch company, search or leave. loadDataByNetwork starts three independent
 * jobs: a company-list fetch that may switch companyId and reload, a business-list fetch, and a
 * one-shot location fix. Each business arrives as a group of ModelBusiness records. Element 0
 * carries the business fields, and the whole group lists its meal slots. Markers are redrawn by
 * createAllMarker whenever the list or the selection changes, and zoomToSpan fits the camera to
 * every position recorded in overlayList.
 */
package com.syterio.android.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.TextOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.eventbus.EventBusUtils
import com.syterio.android.business.controls.eventbus.model.EventRefreshBalance
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.network.HttpUtils
import com.syterio.android.business.network.model.ModelBusiness
import com.syterio.android.business.network.model.ModelCompany
import com.syterio.android.business.util.CommUtils
import com.syterio.android.business.util.GlideUtils
import com.syterio.android.main.R
import com.syterio.android.network.ex.AppException

/**
 * loadDataByNetwork needs initView to have run first, because mLocationClient and baiduMap are
 * lateinit and are only assigned there.
 */
class BusinessInMapActivity : LonelyBaseActivity(){
    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_business_in_map, true, true)
    }

    companion object {
        /**
         * No extras are passed; the company comes from UserCenter and from the stored
         * ChoiceCompany value.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, BusinessInMapActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * The company whose businesses are shown. Every change is followed by loadBusiness, and its
     * callbacks compare their answer against this value.
     */
    internal var companyId: Int = 0
    /**
     * business_id of the group shown in the card and drawn with the type 3 marker. It is 0 until
     * the first non-empty list arrives.
     */
    var currentItemId: Int = 0
    /**
     * Element 0 of each inner list is read unchecked here and in createAllMarker, setShowItem and
     * both listeners, so every group must be non-empty.
     */
    internal var entities = ArrayList<ArrayList<ModelBusiness>>()
    /**
     * Starts non-null and is only ever assigned non-null values, so the null checks in
     * onReceiveLocation and loadCompany always pass.
     */
    internal var myLocation: LatLng? = LatLng(0.0, 0.0)
    lateinit var mLocationClient:LocationClient
    lateinit var baiduMap: BaiduMap

    override fun initView() {
        setActivityTitle("地址详情")
        baiduMap = findViewById<MapView>(R.id.mapView).map
        // The client is built on the application context; it is started in loadDataByNetwork and
        // stopped after the first fix or in onDestroy.
        mLocationClient = LocationClient(currentActivity.applicationContext)
        mLocationClient.registerLocationListener(object:BDAbstractLocationListener(){
            override fun onReceiveLocation(bdLocation: BDLocation) {
                log("location:  ${bdLocation.longitude},${bdLocation.latitude}")
                log("locationClient receive" + bdLocation.longitude)
                // LatLng takes latitude first, the reverse of the order logged above.
                myLocation = LatLng(bdLocation.latitude, bdLocation.longitude)
                if (myLocation != null) {
                    // Business id -1 tags this marker as not being a business. The click handler
                    // only reacts to markers whose "model" extra matches a business_id.
                    createMarker(0, myLocation, "", -1)
                }
                // Runs after the own marker is added, so the bounds cover both the user and the
                // businesses already loaded.
                zoomToSpan()
                // A list that came before the fix measured its distance from the placeholder.
                for (entity in entities) {
                    // Only the card of the selected business shows a distance, so only its text is
                    // recomputed.
                    if (entity[0].business_id == currentItemId) {
                        findViewById<TextView>(R.id.tvDistance).text = CommUtils.getShowLocationDistance(entity[0].bd09_business_lnglat, myLocation)
                    }
                }
                // Stopping after the first callback gives one fix per load; onDestroy stops the
                // client only if no fix arrived.
                mLocationClient.stop()
            }
        })
        baiduMap.setOnMarkerClickListener(BaiduMap.OnMarkerClickListener { marker ->
            val extraInfo = marker!!.extraInfo
            // The extra is the businessId that createMarker stored. On a match the card is
            // refilled and the selection moves, and createAllMarker redraws so the old selection
            // loses its type 3 icon and the new one gets it.
            val businessId = extraInfo.get("model") as Int
            for (entity in entities) {
                if (entity[0].business_id == businessId) {
                    setShowItem(entity)
                    currentItemId = entity[0].business_id
                    createAllMarker()
                    break
                }
            }
            false
        })
        findViewById<TextView>(R.id.tvCompany).setOnClickListener { ChoiceCompanyActivity.start(this) }
        findViewById<ImageView>(R.id.imgSearch).setOnClickListener { BusinessInSearchActivity.start(currentActivity) }
        // The map button closes this screen rather than opening another.
        findViewById<ImageView>(R.id.imgMap).setOnClickListener { currentActivity.finish() }
    }

    /**
     * loadBusiness first runs with UserCenter's company. If loadCompany then switches companyId,
     * that first answer is discarded by the loadedId check.
     */
    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        companyId = UserCenter.getInstance().companyId
        loadCompany()
        loadBusiness()
        // Started after both requests are sent; the location and network callbacks may arrive in
        // any order.
        mLocationClient.start()
    }

    fun loadCompany() {
        HttpUtils.companyList().subscribe(object : ApiCallBack<ArrayList<ModelCompany>>(currentActivity) {
            override fun onNext(modelCompanies: ArrayList<ModelCompany>) {
                val choiceCompany = SPStaticUtils.getInt("ChoiceCompany")
                var index = -1
                // The loop does not break, so if ids repeat, the last matching company wins.
                for (k in modelCompanies.indices) {
                    if (modelCompanies[k].company_id == choiceCompany) {
                        index = k
                    }
                }
                // Example: three companies with the stored id at index 1 picks index 1; no match
                // picks index 0; an empty list assigns nothing.
                if (modelCompanies.size > index && index != -1) {
                    modelCompany = modelCompanies[index]
                } else if (modelCompanies.size > 0) {
                    modelCompany = modelCompanies[0]
                }
                // True once any call has assigned modelCompany, so after an earlier success an
                // empty list reapplies the previous company.
                if (this@BusinessInMapActivity::modelCompany.isInitialized) {
                    findViewById<TextView>(R.id.tvCompany).text = modelCompany.txt
                    companyId = modelCompany.company_id
                    if (myLocation != null) {
                        // This reloads even when the id equals the one already requested, in which
                        // case both answers are accepted and the later one overwrites entities.
                        loadBusiness()
                    }
                    // 刷新公司的余额
                    EventBusUtils.post(EventRefreshBalance(), true)
                    // Persisted so the next opening preselects this company.
                    SPStaticUtils.put("ChoiceCompany", companyId)
                }
            }
        })
    }

    fun loadBusiness() {
        // Captured at request time so both callbacks can tell whether companyId changed while the
        // request was in flight.
        val loadedId = companyId
        // Fully qualified to use the main module's HttpUtils, not the imported business one.
        com.syterio.android.main.network.HttpUtils.offlineBusinessList(loadedId,"")
                .subscribe(object : ApiCallBack<ArrayList<ArrayList<ModelBusiness>>>(currentActivity) {
                    override fun onNext(modelBusinesses: ArrayList<ArrayList<ModelBusiness>>) {
                        // An answer for a company no longer chosen is dropped.
                        if (loadedId != companyId) {
                            return
                        }
                        // entities is replaced before the size check, so an empty answer clears
                        // the list but leaves the old markers, card and visibility untouched.
                        entities.clear()
                        entities.addAll(modelBusinesses)
                        if (modelBusinesses.size == 0) {
                            return
                        }
                        // The first group becomes the selection, and createAllMarker runs before
                        // zoomToSpan so the new markers are inside the bounds.
                        currentItemId = modelBusinesses[0][0].business_id
                        createAllMarker()
                        zoomToSpan()
                        setShowItem(modelBusinesses[0])
                        findViewById<FrameLayout>(R.id.llBottom).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
                        findViewById<ImageView>(R.id.imgMap).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.imgSearch).visibility = View.VISIBLE
                    }

                    // Only an error for the current company switches to the empty view; entities
                    // and the markers keep their previous contents.
                    override fun onError(ex: AppException) {
                        super.onError(ex)
                        if (loadedId != companyId) {
                            return
                        }
                        findViewById<FrameLayout>(R.id.llBottom).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.imgMap).visibility = View.GONE
                        findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE
                    }
                })
    }

    /**
     * Marker type per group: 1 (gray) by default, 2 (blue) when open and any slot is in hours, 3
     * (default yellow) for currentItemId regardless. Example: a closed selected business still
     * gets type 3.
     */
    private fun createAllMarker() {
        // The business markers and labels of the previous draw are taken off the map and out of
        // the bounds first; the own-location marker stays.
        for (overlay in businessOverlays) {
            overlay.remove()
        }
        businessOverlays.clear()
        overlayList.removeAll(businessOptions)
        businessOptions.clear()
        for (item in entities) {
            val entityMain = item[0]
            val location = entityMain.bd09_business_lnglat
            // isHour latches true at the first element with isHours and then stays true.
            var isHour = false
            for (entity in item) {
                if (!isHour) {
                    isHour = entity.isHours
                }
            }
            var type = 1
            if (entityMain.isOpen && isHour) {
                type = 2
            }
            if (currentItemId == entityMain.business_id) {
                type = 3
            }
            // The business position is parsed from its bd09 string; the name becomes a text label
            // beside it.
            createMarker(type, CommUtils.parseLocationForLatLng(location), entityMain.business_name, entityMain.business_id)
        }
    }

    /**
     * Collects the MarkerOptions of every createMarker call, own-location markers included. Those
     * are never removed, so each location fix adds another entry.
     */
    var overlayList = ArrayList<MarkerOptions>()
    // What createMarker drew for businesses (businessId other than -1), for createAllMarker to remove.
    var businessOverlays = ArrayList<Overlay>()
    /**
     * Used by createAllMarker to strip the previous business markers out of overlayList.
     */
    var businessOptions = ArrayList<MarkerOptions>()
    /**
     * Fills the card from element 0 and lists every element of the group as a meal slot in a
     * two-column grid.
     */
    fun setShowItem(modelEntities:ArrayList<ModelBusiness>) {
        val entity = modelEntities[0]
        findViewById<TextView>(R.id.tvName).text = entity.business_name
        findViewById<TextView>(R.id.tvAddress).text = entity.business_address
        findViewById<TextView>(R.id.tvDesc).text = entity.business_info
        findViewById<TextView>(R.id.tvDistance).text = CommUtils.getShowLocationDistance(entity.bd09_business_lnglat, myLocation)
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        findViewById<ImageView>(R.id.imgCollection).visibility = if (entity.is_collect == 1) View.VISIBLE else View.INVISIBLE
        GlideUtils.loadImage(currentActivity, entity.business_logo, findViewById<ImageView>(R.id.img))
        findViewById<RecyclerView>(R.id.recyclerItem).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerItem).layoutManager = GridLayoutManager(currentActivity, 2)
        // A new adapter is built on each call, backed by the group list itself.
        findViewById<RecyclerView>(R.id.recyclerItem).adapter = object : BaseQuickAdapter<ModelBusiness, BaseViewHolder>(R.layout.main_item_business_in_row, modelEntities) {
            override fun convert(helper: BaseViewHolder, item: ModelBusiness) {
                // Times are cut to their first five characters, e.g. "08:30:00" gives "08:30", so
                // each must be at least five characters long or substring throws.
                helper.setBackgroundRes(R.id.tvLeft, CommUtils.getMealShowBg(item.offline_meal_type)).setText(R.id.tvRight,
                        String.format("%s-%s", item.start_time.substring(0, 5), item.end_time.substring(0, 5)))
            }
        }
        var isHour = false
        for (entity1 in modelEntities) {
            if (!isHour) {
                isHour = entity1.isHours
            }
        }
        // Three card states: open and within hours shows the arrow and colored icon; open outside
        // hours, or closed, shows a status text and the gray icon.
        if (entity.isOpen) {
            if (isHour) {
                findViewById<ImageView>(R.id.imgRight).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                findViewById<View>(R.id.viewBottom).visibility = View.GONE
                findViewById<ImageView>(R.id.imgIcon).setImageResource(R.mipmap.ic_order_business)
            } else {
                findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
                findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                findViewById<View>(R.id.viewBottom).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgIcon).setImageResource(R.mipmap.ic_order_business_gray)
                findViewById<TextView>(R.id.tvStatus).text = "未到营业时间"
            }
        } else {
            findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
            findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
            findViewById<View>(R.id.viewBottom).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgIcon).setImageResource(R.mipmap.ic_order_business_gray)
            findViewById<TextView>(R.id.tvStatus).text = "今日休息"
        }
        // The listeners are replaced on every call and capture this entity and isHour; outside the
        // open-and-in-hours state, clicks do nothing.
        findViewById<LinearLayout>(R.id.llLocation).setOnClickListener {
            if (entity.isOpen && isHour) {
                LocationDetailActivity.start(currentActivity, entity)
            }
        }
        findViewById<LinearLayout>(R.id.llDetail).setOnClickListener {
            if (entity.isOpen && isHour) {
                // companyId is read at click time, so a company switched after the card was filled
                // is what gets passed.
                BusinessInPaymentActivity.actionStart(currentActivity, entity.business_id, companyId, entity)
            }
        }
        // Touches on the item grid are forwarded to the detail row
        findViewById<RecyclerView>(R.id.recyclerItem).setOnTouchListener { v, event ->
            findViewById<LinearLayout>(R.id.llDetail).onTouchEvent(event)
        }
    }

    /**
     * Icon by type: 0 location, 1 gray, 2 blue, anything else yellow. A label is drawn only for a
     * non-blank name, so the own-location marker gets none.
     */
    fun createMarker(type: Int, point: LatLng?, name: String, businessId: Int) {
        var icon = R.mipmap.ic_marker_yellow
        if (type == 1) {
            icon = R.mipmap.ic_marker_gray
        } else if (type == 2) {
            icon = R.mipmap.ic_marker_blue
        } else if (type == 0) {
            icon = R.mipmap.ic_marker_loc
        }
        val options = MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(icon))

        val bundle = Bundle()
        bundle.putInt("model", businessId)
        options.extraInfo(bundle)

        // The returned Overlay is kept so createAllMarker can remove this marker from the map
        // later.
        val marker = baiduMap.addOverlay(options)
        if (businessId != -1) {
            businessOverlays.add(marker)
            businessOptions.add(options)
        }

        if (!StringUtils.isTrimEmpty(name)) {
            val textOptions = TextOptions()
                    .text(name)
                    .fontSize(24)
                    .fontColor(resources.getColor(R.color.color_common_gray))
                    .position(point)
            // Labels are tracked with business overlays, so they are removed along with their
            // markers.
            businessOverlays.add(baiduMap.addOverlay(textOptions))
        }
        // Every marker's options are recorded here for zoomToSpan, whether or not it belongs to a
        // business.
        overlayList.add(options)
    }

    /**
     * MapView needs the activity lifecycle forwarded to it by hand.
     */
    override fun onResume() {
        findViewById<MapView>(R.id.mapView).onResume()
        super.onResume()
    }

    override fun onPause() {
        findViewById<MapView>(R.id.mapView).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        findViewById<MapView>(R.id.mapView).onDestroy()
        // Covers the case where the activity closes before any location fix has arrived.
        if(mLocationClient.isStarted){
            mLocationClient.stop()
        }
        super.onDestroy()
    }

    fun zoomToSpan() {
        if (findViewById<MapView>(R.id.mapView) == null) {
            return
        }
        // overlayList holds the markers on the map, the own-location marker and those of the last
        // load, so all of them are kept in view.
        if (overlayList.size > 0) {
            val builder = LatLngBounds.Builder()
            for (options in overlayList) {
                builder.include(options.position)
            }
            val mapStatus = baiduMap.mapStatus
            // With no map status yet, the camera is left as it is.
            if (mapStatus != null) {
                // The bounds are fitted into the window minus 400 px per axis; e.g. a 1080 px wide
                // window fits them into 680 px, leaving room around the outer markers.
                val dWidth = mapStatus.winRound.right - baiduMap.mapStatus.winRound.left - 400
                val dHeight = mapStatus.winRound.bottom - baiduMap.mapStatus.winRound.top - 400
                val mMapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), dWidth, dHeight)
                baiduMap.setMapStatus(mMapStatusUpdate)
            }
        }
    }

    lateinit var modelCompany:ModelCompany

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Any RESULT_OK result is treated as a company pick and must carry a ModelCompany
            // under "entity". Unlike loadCompany, this path neither persists ChoiceCompany nor
            // posts a balance refresh.
            val company = data?.getSerializableExtra("entity") as ModelCompany
            findViewById<TextView>(R.id.tvCompany).text = company.txt
            companyId = company.company_id
            loadBusiness()
        }
    }

    /**
     * Nothing to do here; setup happens in initView and loading in loadDataByNetwork.
     */
    override fun initData(savedInstanceState: Bundle?) {

    }

}
