/*
 * Shows offline businesses as markers on a Baidu map, with a detail panel for one selected
 * business. loadDataByNetwork starts the business-list request and the location client together;
 * each result adds markers and refits the camera through zoomToSpan, and both results refill the
 * panel through setShowItem. Marker clicks find the business by the id stored in the marker's
 * bundle, make it current and redraw the markers. The shared state is entities (one inner list per
 * business, row 0 holding its details), overlayList (every marker position) and myLocation (used
 * for distances). initView must run before loadDataByNetwork because it sets the lateinit map and
 * location client.
 */
package com.syterio.android.main.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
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
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.TextOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseFragment
import com.syterio.android.business.center.DataCenter
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.network.model.ModelBusiness
import com.syterio.android.business.util.CommUtils
import com.syterio.android.main.R
import com.syterio.android.main.activity.BusinessInMapActivity
import com.syterio.android.main.activity.BusinessInPaymentActivity
import com.syterio.android.main.activity.LocationDetailActivity
import com.syterio.android.main.network.HttpUtils
import com.syterio.android.network.ex.AppException

/**
 * 线下商家-地图模式
 */
class BusinessInMapFragment : LonelyBaseFragment() {
    /**
     * Sets the lateinit baiduMap and mLocationClient, which every later map or location call
     * depends on.
     */
    override fun initView(view: View) {
        requireView().findViewById<MapView>(R.id.mapView).let {
            baiduMap = it.map
        }
        mLocationClient = LocationClient(currentActivity.applicationContext)


        // The location client is stopped after one fix, so the user marker is drawn once per
        // start() and the camera does not refit on every update.
        mLocationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation) {
                log("location:  ${location.longitude},${location.latitude}")
                log("locationClient receive" + location.longitude)
                this@BusinessInMapFragment.myLocation = LatLng(location.latitude, location.longitude)
                // Stores the fix in DataCenter's currentLocation as well as in the local field.
                DataCenter.getInstance(currentActivity).currentLocation = myLocation
                // Type 0 selects ic_marker_loc; the empty name skips the text label; -1 is stored
                // as the model id.
                createMarker(0, myLocation, "", -1)
                zoomToSpan()
                mLocationClient.stop()
                // 商家列表可能尚未加载或为空
                if (entities.isNotEmpty()) {
                    // Refills the panel so tvDistance is measured from the new fix instead of the
                    // (0,0) default.
                    setShowItem(entities[0])
                }
            }

        })

        baiduMap.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                // Reads the business_id that createMarker put under "model"; the user-location
                // marker carries -1. The !! throws if the marker is null.
                val model = marker!!.getExtraInfo().get("model") as Int
                // Finds the group whose first row has the clicked id; an id with no match, such as
                // -1, leaves the panel and markers unchanged.
                for (list in entities) {
                    if (list[0].business_id == model) {
                        setShowItem(list)
                        currentItemId = list[0].business_id
                        // Redraws so that the newly current business gets the type 3 icon.
                        createAllMarker()
                        break
                    }
                }
                return false;
            }

        })
    }

    override fun initData() {

    }

    override fun getContentLayout(): Int {
        return R.layout.activity_business_in_map
    }

    /**
     * companyId is read before loadBusiness because the request sends it. The fix and the list
     * arrive in either order, and each one calls zoomToSpan, so the last to arrive sets the final
     * camera.
     */
    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        companyId = UserCenter.getInstance().companyId
        loadBusiness()
        mLocationClient.start()
    }

    fun loadBusiness() {
        HttpUtils.offlineBusinessList(companyId, "")
            .subscribe(object : ApiCallBack<ArrayList<ArrayList<ModelBusiness>>>(currentActivity) {
                override fun onError(ex: AppException) {
                    super.onError(ex)
                }

                // Replaces entities in full. An empty response leaves it empty and returns before
                // entity[0][0] is read. Each inner list is assumed to hold at least one row.
                override fun onNext(entity: ArrayList<ArrayList<ModelBusiness>>) {
                    entities.clear()
                    entities.addAll(entity)
                    if (entity.size == 0) {
                        return
                    }
                    // Selects the first business by default.
                    currentItemId = entity[0][0].business_id
                    createAllMarker()
                    zoomToSpan()
                    setShowItem(entity[0])
                }
            })
    }


    /**
     * business_id of the business shown in the panel; 0 until a list or a click sets it.
     */
    var currentItemId = 0

    /**
     * Icon rules: type 1 (gray) by default, 2 (blue) when the business isOpen and any row isHours,
     * and 3 when it is current, which overrides both. Example: isOpen with rows isHours [false,
     * true] gives 2, or 3 if its id equals currentItemId. Each call adds new overlays and appends
     * to overlayList.
     */
    private fun createAllMarker() {
        for (item in entities) {
            val business = item.get(0)
            val point = CommUtils.parseLocationForLatLng(business.bd09_business_lnglat)

            // Once a row sets hasHour to true, the remaining rows are skipped, so the result is
            // true if any row isHours.
            var hasHour = false
            for (row in item) {
                if (hasHour) {
                    continue
                }
                hasHour = row.isHours
            }
            var type = 1
            if (business.isOpen && hasHour) {
                type = 2
            }

            if (currentItemId == item[0].business_id) {
                type = 3
            }
            createMarker(
                type, point, business.business_name,
                business.business_id
            )
        }
    }

    /**
     * Read from UserCenter on each network load and sent with the list request and the payment
     * screen.
     */
    internal var companyId: Int = 0

    lateinit var baiduMap: BaiduMap
    lateinit var mLocationClient: LocationClient
    /**
     * One inner list per business. Row 0 supplies the name, address, location and flags, and every
     * row is one entry in the time grid.
     */
    internal var entities = arrayListOf<ArrayList<ModelBusiness>>()

    /**
     * Stays (0,0) until the first fix, so any distance shown before then is measured from that
     * point.
     */
    internal var myLocation: LatLng = LatLng(0.0, 0.0)
    /**
     * Fills the bottom panel from row 0 and binds every row to the two-column grid. The list must
     * not be empty.
     */
    fun setShowItem(modelEntities: ArrayList<ModelBusiness>) {
        val business = modelEntities[0]
        requireView().findViewById<TextView>(R.id.tvName).text = business.business_name
        requireView().findViewById<TextView>(R.id.tvAddress).text = business.business_address
        requireView().findViewById<TextView>(R.id.tvDesc).text = business.business_info
        requireView().findViewById<TextView>(R.id.tvDistance).text =
            CommUtils.getShowLocationDistance(business.bd09_business_lnglat, myLocation)
        requireView().findViewById<ImageView>(R.id.imgCollection).visibility =
            if (business.is_collect == 1) View.VISIBLE else View.INVISIBLE


        requireView().findViewById<RecyclerView>(R.id.recyclerItem).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerItem).layoutManager = GridLayoutManager(currentActivity, 2)
        requireView().findViewById<RecyclerView>(R.id.recyclerItem).adapter =
            object : BaseQuickAdapter<ModelBusiness, BaseViewHolder>(R.layout.main_item_business_in_row, modelEntities) {
                override fun convert(helper: BaseViewHolder, item: ModelBusiness) {
                    helper.setBackgroundRes(R.id.tvLeft, CommUtils.getMealShowBg(item.offline_meal_type))
                    helper.setText(
                        R.id.tvRight,
                        String.format("%s-%s", item.start_time.substring(0, 5), item.end_time.substring(0, 5))
                    )

                }

            }
        // True if any row isHours, the same test createAllMarker uses.
        var hasHour = false
        modelEntities.forEach {
            if (!hasHour) {
                hasHour = it.isHours
            }
        }

        // Open with hours shows the arrow and the colored icon and hides the status. Open without
        // hours, or closed, shows the gray icon, the status text and the bottom view, with a
        // different text for each case.
        if (business.isOpen) {
            if (hasHour) {
                requireView().findViewById<ImageView>(R.id.imgRight).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                requireView().findViewById<View>(R.id.viewBottom).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.ic_order_business)
            } else {
                requireView().findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.viewBottom).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.ic_order_business_gray)
                requireView().findViewById<TextView>(R.id.tvStatus).text = "未到营业时间"
            }
        } else {
            requireView().findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewBottom).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.ic_order_business_gray)
            requireView().findViewById<TextView>(R.id.tvStatus).text = "今日休息"
        }


        // Both listeners capture this call's business and are replaced on each call, so taps
        // follow the latest selection.
        requireView().findViewById<LinearLayout>(R.id.llLocation).setOnClickListener {
            LocationDetailActivity.start(currentActivity, business)
        }

        requireView().findViewById<LinearLayout>(R.id.llDetail).setOnClickListener {
            BusinessInPaymentActivity.actionStart(currentActivity, business.business_id, companyId, business)
        }

    }

    /**
     * Maps type 0 to the location icon, 1 to gray, 2 to blue and any other value, including 3, to
     * yellow. The model id goes into the bundle that the click listener reads. A label is added
     * only for a non-blank name.
     */
    fun createMarker(type: Int, point: LatLng, name: String, model: Int) {
        var iconRes = R.mipmap.ic_marker_yellow
        if (type == 1) {
            iconRes = R.mipmap.ic_marker_gray
        } else if (type == 2) {
            iconRes = R.mipmap.ic_marker_blue
        } else if (type == 0) {
            iconRes = R.mipmap.ic_marker_loc
        }

        val bitmap = BitmapDescriptorFactory.fromResource(iconRes)

        val option = MarkerOptions().position(point).icon(bitmap)

        val bundle = Bundle()
        bundle.putInt("model", model)
        option.extraInfo(bundle)

        baiduMap.addOverlay(option)
        if (!StringUtils.isTrimEmpty(name)) {

            val optionsName = TextOptions().text(name).fontSize(24)
                .fontColor(resources.getColor(R.color.color_common_gray)).position(point)
            baiduMap.addOverlay(optionsName)
        }
        // Only marker options go into overlayList, not text labels, so zoomToSpan fits marker
        // positions.
        overlayList.add(option)
    }

    override fun onResume() {
        requireView().findViewById<MapView>(R.id.mapView).onResume()
        super.onResume()
    }

    override fun onPause() {
        requireView().findViewById<MapView>(R.id.mapView).onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The map belongs to the view, which is gone by onDestroy.
        requireView().findViewById<MapView>(R.id.mapView).onDestroy()
        super.onDestroyView()
    }

    /**
     * Stops the client if it is still running, for example when the fragment is destroyed before
     * any fix arrives.
     */
    override fun onDestroy() {
        if (mLocationClient.isStarted) {
            mLocationClient.stop()
        }
        super.onDestroy()
    }

    var overlayList = arrayListOf<MarkerOptions>()


    /**
     * Builds bounds over every position in overlayList and fits them into the map window reduced
     * by 400 in width and height. Example: a winRound of 1080 by 1920 gives bounds of 680 by 1520.
     */
    fun zoomToSpan() {
        if (requireView().findViewById<MapView>(R.id.mapView) == null) return
        if (overlayList.size > 0) {
            val builder = LatLngBounds.Builder()
            for (option in overlayList) {
                builder.include(option.position)
            }
            baiduMap.mapStatus?.run {
                val boundsWidth = winRound.right - baiduMap.mapStatus.winRound.left - 400

                val boundsHeight = winRound.bottom - baiduMap.mapStatus.winRound.top - 400
                baiduMap.setMapStatus(
                    MapStatusUpdateFactory.newLatLngBounds(
                        builder.build(),
                        boundsWidth,
                        boundsHeight
                    )
                )
            }
        }
    }

    companion object {
        /**
         * Launches BusinessInMapActivity with no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, BusinessInMapActivity::class.java))
        }
    }
}
