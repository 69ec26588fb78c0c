/*
 * Shows a business's address on a Baidu map, finds the user's position, and plans and draws a
 * route from that position to the address. It can also hand navigation off to an external map app.
 * The business model arrives as a Serializable intent extra (see start). initView builds the map,
 * the search object and four reusable overlays. initData registers the location listener and the
 * route-result listener, then starts location. Each location fix stores myLocation, recentres the
 * map and requests a driving route. The tab row and the map-app dialog make further requests, and
 * these also need myLocation. Route results arrive asynchronously through one listener, which
 * clears the overlays, draws the first returned line and fills the duration and distance labels.
 */
package com.syterio.android.main.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException
import com.baidu.mapapi.navi.BaiduMapNavigation
import com.baidu.mapapi.navi.NaviParaOption
import com.baidu.mapapi.search.route.BikingRouteLine
import com.baidu.mapapi.search.route.BikingRoutePlanOption
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRouteLine
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteLine
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteLine
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteLine
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteLine
import com.baidu.mapapi.search.route.WalkingRoutePlanOption
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.baidu.mapapi.utils.CoordinateConverter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.network.model.ModelBusiness
import com.syterio.android.business.util.CommUtils
import com.syterio.android.main.R
import com.syterio.android.main.controls.dialog.ChooseMapDialog
import com.syterio.android.map.util.overlayutil.BikingRouteOverlay
import com.syterio.android.map.util.overlayutil.DrivingRouteOverlay
import com.syterio.android.map.util.overlayutil.IndoorRouteOverlay
import com.syterio.android.map.util.overlayutil.MassTransitRouteOverlay
import com.syterio.android.map.util.overlayutil.OverlayManager
import com.syterio.android.map.util.overlayutil.TransitRouteOverlay
import com.syterio.android.map.util.overlayutil.WalkingRouteOverlay

/**
 * Acts as its own click listener for the four route tabs; onClick dispatches on the clicked view's
 * id.
 */
class LocationDetailActivity : LonelyBaseActivity(), View.OnClickListener {

    
    /**
     * Destination data, set once in initView from the "model" extra and read by the route
     * requests, both map apps and the destination label.
     */
    lateinit var modelBusiness: ModelBusiness

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_location_detail, true, true)
    }

    override fun initView() {
        setActivityTitle("地址详情")

        // The cast throws if the extra is missing or of another type, so callers should go through
        // start, which writes this key.
        modelBusiness = intent.getSerializableExtra("model") as ModelBusiness

        // initMap runs here so that baiduMap, routePlanSearch and the overlays exist before
        // initData's listeners can use them.
        initMap()

        // 定位
        findViewById<ImageView>(R.id.imgLocation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The location listener stops the client after each fix, so restarting it here
                // gives exactly one fresh fix, which recentres the map and requests a driving
                // route again.
                if (!mLocationClient.isStarted) {
                    mLocationClient.start()
                }
            }
        })

        // 跳转第三方地图
        findViewById<Button>(R.id.btnShowOther).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog's choice codes map 1 to startBaidu and 2 to startGaode; any other
                // code does nothing.
                ChooseMapDialog.show(currentActivity, object : ChooseMapDialog.ChoiceTypeListener {
                    override fun onClick(type: Int) {
                        // Both map apps use the user's position, so nothing opens until the first
                        // location fix has set myLocation.
                        if (myLocation==null){
                            return
                        }
                        if (type == 1) {
                            startBaidu()
                        }else if (type==2){
                            startGaode()
                        }
                    }

                })
            }
        })

        // 导航栏点击
        findViewById<LinearLayout>(R.id.llDrive).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBus).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llRiding).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llWalk).setOnClickListener(this)
    }

    fun startBaidu(){
        // Checks the package-name constant declared near the end of the class; when that app is
        // absent only a toast is shown.
        if (!AppUtils.isAppInstalled(PN_BAIDU_MAP)) {
            ToastUtils.showShort("未安装百度地图")
            return
        }
        // myLocation is non-null here because the dialog callback returns early without a fix; the
        // end point is parsed by CommUtils from the business's bd09 coordinate string.
        var para : NaviParaOption  =  NaviParaOption()
            .startPoint(myLocation)
            .endPoint(CommUtils.parseLocationForLatLng(modelBusiness.bd09_business_lnglat))
            .startName("我的位置").endName(modelBusiness.business_address)
        try {
            // If the installed app cannot navigate, the SDK throws this exception and the same
            // not-installed toast is shown.
            BaiduMapNavigation.openBaiduMapNavi(para, this)
        } catch (e: BaiduMapAppNotSupportNaviException) {
            e.printStackTrace();
            ToastUtils.showShort("未安装百度地图")
        }
    }

    fun startGaode(){
        if (!AppUtils.isAppInstalled(PN_GAODE_MAP)) {
            ToastUtils.showShort("未安装高德地图")
            return
        }
        // The stored destination is parsed from the bd09 string and run through the SDK's
        // CoordinateConverter, declared with BD09LL as the source type, before its latitude and
        // longitude go into the URI.
        var loc : LatLng= CommUtils.parseLocationForLatLng(modelBusiness.bd09_business_lnglat)

        var converter : CoordinateConverter  =  CoordinateConverter()
        converter.from(CoordinateConverter.CoordType.BD09LL)
        converter.coord(loc)
        var desLatLng : LatLng = converter.convert()

        // Unlike startBaidu, no start point is passed: only the converted destination coordinates,
        // the address as its name, and fixed values for the remaining parameters.
        var uri: Uri = Uri.parse("amapuri://route/plan/?dlat=" + desLatLng.latitude + "&dlon=" + desLatLng.longitude +
                "&dname=" + modelBusiness.business_address + "&dev=0&t=0")
        // Sent as a plain ACTION_VIEW intent, so whichever installed app handles this URI scheme
        // receives it.
        ActivityUtils.startActivity(Intent("android.intent.action.VIEW", uri))
    }

    /**
     * Order matters: positioning creates mLocationClient, and route attaches the result listener
     * before the client starts, so the first fix's driving request already has a listener waiting.
     */
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvDestination).setText(modelBusiness.business_address)
        positioning()
        route()
        // checkLoc only warns; the client is started afterwards whether or not the service is on
        // or the permission is granted.
        checkLoc()

        if (!mLocationClient.isStarted) {
            mLocationClient.start()
        }
    }
    private fun checkLoc() {
        // Two distinct messages: one when the system location service is off, one when the
        // fine-location permission is not granted.
        if (CommUtils.isLocServiceEnable(currentActivity)) {
            var granted: Boolean =
                PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            log("granted="+granted)
            if (!granted) {
                ToastUtils.showShort("定位失败,定位功能未授权")
            }
        } else {
            ToastUtils.showShort("请打开系统定位功能")
        }
    }

    /**
     * Map controller taken from the layout's MapView in initMap; the overlays and the position
     * marker draw onto it.
     */
    lateinit var baiduMap : BaiduMap

    private fun initMap() {
        var mapView : MapView = findViewById(R.id.mapView)
        baiduMap = mapView.getMap()
        // Enables the position layer that setMyLocationData in the location callback fills.
        baiduMap.setMyLocationEnabled(true)

        routePlanSearch = RoutePlanSearch.newInstance()

        // One overlay per tab, built once and reused; each result callback removes all four before
        // drawing, so no tab's route stays drawn from an earlier search.
        overlayDrive = DrivingRouteOverlay(baiduMap)
        overlayBus = MassTransitRouteOverlay(baiduMap)
        overlayRiding = BikingRouteOverlay(baiduMap)
        overlayWalk = WalkingRouteOverlay(baiduMap)
    }

    /**
     * Registers a single listener for every route type the search object can report. All six
     * callbacks follow the same steps: clear the tab overlays, draw the first route line, update
     * the labels, and dismiss the progress dialog.
     */
    private fun route() {
        routePlanSearch.setOnGetRoutePlanResultListener(object :OnGetRoutePlanResultListener{
            override fun onGetIndoorRouteResult(routeResult: IndoorRouteResult?) {
                log("室内路线规划："+ routeResult)
                // The four tab overlays are cleared; the indoor and transit callbacks build a
                // fresh overlay of their own instead of reusing one.
                overlayDrive.removeFromMap();
                overlayBus.removeFromMap();
                overlayRiding.removeFromMap();
                overlayWalk.removeFromMap();
                var overlay: IndoorRouteOverlay = IndoorRouteOverlay(baiduMap)
                if (routeResult == null) {
                    throw NullPointerException()
                }
                // Only the first route line is drawn and measured; a null or empty list shows the
                // no-route toast and leaves the map cleared.
                if (routeResult.getRouteLines() != null && routeResult.getRouteLines().size > 0) {
                    var defaultRoute:IndoorRouteLine = routeResult.getRouteLines().get(0)
                    overlay.setData(defaultRoute)
                    setOverlay(overlay)

                    // Duration formatting is left to CommUtils.getTimeShow; the same text goes to
                    // the tab label and to the summary line.
                    var timeShow = CommUtils.getTimeShow(defaultRoute.duration)
                    findViewById<TextView>(R.id.tvBus).setText(timeShow)
                    findViewById<TextView>(R.id.tvDurationAll).setText(timeShow)
                    // Distance is divided by 1000 in integer arithmetic, so a distance of 2500
                    // shows as 2 km.
                    findViewById<TextView>(R.id.tvDistanceAll).setText("全程${defaultRoute.distance/1000}km，预计")
                } else {
                    ToastUtils.showShort("没有路线")
                }
                dismissProgressDialog()
            }
            // Writes its time to the bus tab label, the same label the mass-transit result fills.
            override fun onGetTransitRouteResult(routeResult: TransitRouteResult?) {
                log("市内公交路线："+ routeResult)
                overlayDrive.removeFromMap()
                overlayBus.removeFromMap()
                overlayRiding.removeFromMap()
                overlayWalk.removeFromMap()
                var overlay : TransitRouteOverlay  =  TransitRouteOverlay(baiduMap)
                if (routeResult == null) {
                    throw NullPointerException()
                }
                if (routeResult.getRouteLines() != null && routeResult.getRouteLines().size > 0) {
                    var defaultRoute:TransitRouteLine = routeResult.getRouteLines().get(0)
                    overlay.setData(defaultRoute)
                    setOverlay(overlay)

                    var timeShow = CommUtils.getTimeShow(defaultRoute.duration)
                    findViewById<TextView>(R.id.tvBus).setText(timeShow)
                    findViewById<TextView>(R.id.tvDurationAll).setText(timeShow)
                    findViewById<TextView>(R.id.tvDistanceAll).setText("全程${defaultRoute.distance/1000}km，预计")
                } else {
                    ToastUtils.showShort("没有路线")
                }
                dismissProgressDialog()
            }

            // Driving result; this is also the type requested automatically after every location
            // fix.
            override fun onGetDrivingRouteResult(routeResult: DrivingRouteResult?) {
                log("驾车线路："+ routeResult)
                overlayDrive.removeFromMap()
                overlayBus.removeFromMap()
                overlayRiding.removeFromMap()
                overlayWalk.removeFromMap()
                if (routeResult == null) {
                    throw NullPointerException()
                }
                if (routeResult.getRouteLines() != null && routeResult.getRouteLines().size > 0) {
                    overlayDrive.removeFromMap()
                    var defaultRoute:DrivingRouteLine = routeResult.getRouteLines().get(0)
                    overlayDrive.setData(defaultRoute)
                    // setOverlay removes and re-adds this same instance, then fits the camera to
                    // the route.
                    setOverlay(overlayDrive)

                    var timeShow = CommUtils.getTimeShow(defaultRoute.duration)
                    findViewById<TextView>(R.id.tvDrive).setText(timeShow)
                    findViewById<TextView>(R.id.tvDurationAll).setText(timeShow)
                    findViewById<TextView>(R.id.tvDistanceAll).setText("全程${defaultRoute.distance/1000}km，预计")

                } else {
                    ToastUtils.showShort("没有路线")
                }
                dismissProgressDialog()
            }

            // Walking result, requested by tab code 4; fills tvWalk and the summary.
            override fun onGetWalkingRouteResult(routeResult: WalkingRouteResult?) {
                overlayDrive.removeFromMap()
                overlayBus.removeFromMap()
                overlayRiding.removeFromMap()
                overlayWalk.removeFromMap()
                log("步行线路返回："+ routeResult)
                if (routeResult == null) {
                    throw NullPointerException()
                }
                if (routeResult.getRouteLines() != null && routeResult.getRouteLines().size > 0) {
                    var defaultRoute:WalkingRouteLine = routeResult.getRouteLines().get(0)
                    overlayWalk.setData(defaultRoute)
                    setOverlay(overlayWalk)

                    var timeShow = CommUtils.getTimeShow(defaultRoute.duration)
                    findViewById<TextView>(R.id.tvWalk).setText(timeShow)
                    findViewById<TextView>(R.id.tvDurationAll).setText(timeShow)
                    findViewById<TextView>(R.id.tvDistanceAll).setText("全程${defaultRoute.distance/1000}km，预计")

                } else {
                    ToastUtils.showShort("没有路线")
                }
                dismissProgressDialog()
            }

            // Requested by the bus tab (code 2), so its time goes to tvBus along with the summary.
            override fun onGetMassTransitRouteResult(routeResult: MassTransitRouteResult?) {
                overlayDrive.removeFromMap()
                overlayBus.removeFromMap()
                overlayRiding.removeFromMap()
                overlayWalk.removeFromMap()
                log("跨城公交路线规："+ routeResult)
                if (routeResult == null) {
                    throw NullPointerException()
                }
                if (routeResult.getRouteLines() != null && routeResult.getRouteLines().size > 0) {
                    var defaultRoute:MassTransitRouteLine = routeResult.getRouteLines().get(0)
                    overlayBus.setData(defaultRoute)
                    setOverlay(overlayBus)

                    var timeShow = CommUtils.getTimeShow(defaultRoute.duration)
                    findViewById<TextView>(R.id.tvBus).setText(timeShow)
                    findViewById<TextView>(R.id.tvDurationAll).setText(timeShow)
                    findViewById<TextView>(R.id.tvDistanceAll).setText("全程${defaultRoute.distance/1000}km，预计")
                    log("跨城公交路线规：距离 "+ defaultRoute.distance)
                } else {
                    ToastUtils.showShort("没有路线")
                }
                dismissProgressDialog()
            }

            // Cycling result, requested by tab code 3; fills tvRiding and the summary.
            override fun onGetBikingRouteResult(routeResult: BikingRouteResult?) {
                overlayDrive.removeFromMap()
                overlayBus.removeFromMap()
                overlayRiding.removeFromMap()
                overlayWalk.removeFromMap()
                log("骑行线路："+ routeResult)
                if (routeResult == null) {
                    throw NullPointerException()
                }
                if (routeResult.getRouteLines() != null && routeResult.getRouteLines().size > 0) {
                    var defaultRoute:BikingRouteLine = routeResult.getRouteLines().get(0)
                    overlayRiding.setData(defaultRoute)
                    setOverlay(overlayRiding)

                    var timeShow = CommUtils.getTimeShow(defaultRoute.duration)
                    findViewById<TextView>(R.id.tvRiding).setText(timeShow)
                    findViewById<TextView>(R.id.tvDurationAll).setText(timeShow)
                    findViewById<TextView>(R.id.tvDistanceAll).setText("全程${defaultRoute.distance/1000}km，预计")

                } else {
                    ToastUtils.showShort("没有路线")
                }
                dismissProgressDialog()
            }

        })
    }

    /**
     * Removing first keeps a reused overlay from being drawn twice when it gets new data;
     * zoomToSpan then frames all of the overlay's elements.
     */
    private fun setOverlay(overlay: OverlayManager) {
        overlay.removeFromMap()
        overlay.addToMap()
        overlay.zoomToSpan()
    }

    /**
     * @param type 路线类型
     */
    fun getRouteByType(type: Int) {
        // Without a fix there is no start node, so taps before the first location send nothing and
        // show no progress dialog.
        if (myLocation == null) {
            return
        }
        // 设置起终点信息
        var stNode  =  PlanNode.withLocation(myLocation)
        // The destination comes from the same bd09 coordinate string that both map-app launches
        // use.
        var enNode  =  PlanNode.withLocation(CommUtils.parseLocationForLatLng(modelBusiness.bd09_business_lnglat))
        // Codes match the tabs: 1 driving, 2 mass transit, 3 cycling, 4 walking. Any other code
        // sends no search but still shows the progress dialog, which only a result callback
        // dismisses.
        when(type){
            1->{ // 驾车
                routePlanSearch.drivingSearch(DrivingRoutePlanOption()
                    .from(stNode)
                    .to(enNode))
            }
            2->{ // 公交
                routePlanSearch.masstransitSearch( MassTransitRoutePlanOption()
                    .from(stNode)
                    .to(enNode))
            }
            3->{ // 骑行
                routePlanSearch.bikingSearch(BikingRoutePlanOption()
                    .from(stNode)
                    .to(enNode))
            }
            4->{ // 步行
                routePlanSearch.walkingSearch(WalkingRoutePlanOption()
                    .from(stNode)
                    .to(enNode))
            }
        }
        // The search is asynchronous, so the dialog is shown after the request is sent and is
        // closed by whichever listener callback answers.
        showProgressDialog()
    }

    /**
     * The search object and the overlays below are created in initMap; routePlanSearch is released
     * in onDestroy.
     */
    lateinit var routePlanSearch : RoutePlanSearch
    lateinit var overlayDrive : DrivingRouteOverlay
    lateinit var overlayBus : MassTransitRouteOverlay
    lateinit var overlayRiding : BikingRouteOverlay
    lateinit var overlayWalk : WalkingRouteOverlay
    // null until the first fix; the route tabs and the map apps wait for it.
    var myLocation: LatLng? = null

    //定位客户端
    lateinit var mLocationClient: LocationClient

    private fun positioning() {
        // Built with the application context rather than the activity; the listener below is
        // registered before any start() call.
        mLocationClient  =  LocationClient(currentActivity.applicationContext)
        //声明LocationClient类
        mLocationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation) {
                // Stopping on the first result makes each start() deliver a single fix; initData
                // and the location button start it again.
                mLocationClient.stop()
                //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
                //以下只列举部分获取经纬度相关（常用）的结果信息
                //更多结果信息获取说明，请参照类参考中BDLocation类中的说明
                log(
                    "location:  " + location.longitude
                            .toString() + "," + location.latitude
                )
                log("locationClient receive" + location.longitude)

                // Stored before the MapView lookup, so the tabs and map apps get a start point
                // even when that lookup returns null.
                myLocation  =  LatLng(location.latitude, location.longitude)
                var mapView : MapView? = findViewById(R.id.mapView)
                if (mapView == null) {
                    return
                }
                // 设置我的位置，震动蓝色圈
                var locData  =  MyLocationData.Builder()
                    .accuracy(location.radius)
                    .direction(location.direction)
                    .latitude(location.latitude)
                    .longitude(location.longitude)
                    .build()
                // Feeds the fix's accuracy radius and direction into the position layer enabled in
                // initMap.
                baiduMap.setMyLocationData(locData)

                // 缩放
                var target: LatLng = LatLng(location.latitude, location.longitude);
                var mapStatusBuilder  =  MapStatus.Builder()
                // Animates the camera to the fix at zoom level 18.
                mapStatusBuilder.target(target).zoom(18.0f)
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()))

                // Every fix requests a driving route, whichever tab is currently highlighted.
                getRouteByType(1)
            }
        })
    }

    /**
     * Each branch highlights one tab, greys the other three and requests that tab's route code
     * through getRouteByType.
     */
    override fun onClick(v: View) {
        findViewById<LinearLayout>(R.id.llDrive).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBus).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llRiding).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llWalk).setOnClickListener(this)
        if (v.id == R.id.llDrive) {
            changeLineType(findViewById(R.id.llDrive),1)
            changeLineType(findViewById(R.id.llBus),0)
            changeLineType(findViewById(R.id.llRiding),0)
            changeLineType(findViewById(R.id.llWalk),0)
            getRouteByType(1)
        }else if (v.id == R.id.llBus) {
            changeLineType(findViewById(R.id.llDrive),0)
            changeLineType(findViewById(R.id.llBus),1)
            changeLineType(findViewById(R.id.llRiding),0)
            changeLineType(findViewById(R.id.llWalk),0)
            getRouteByType(2)
        }else if (v.id == R.id.llRiding) {
            changeLineType(findViewById(R.id.llDrive),0)
            changeLineType(findViewById(R.id.llBus),0)
            changeLineType(findViewById(R.id.llRiding),1)
            changeLineType(findViewById(R.id.llWalk),0)
            getRouteByType(3)
        }else if (v.id == R.id.llWalk) {
            changeLineType(findViewById(R.id.llDrive),0)
            changeLineType(findViewById(R.id.llBus),0)
            changeLineType(findViewById(R.id.llRiding),0)
            changeLineType(findViewById(R.id.llWalk),1)
            getRouteByType(4)
        }
    }
    // 切换导航栏
    fun changeLineType(container: LinearLayout, type: Int) {
        // Requires children 0 and 1 to be TextViews, which get recoloured, and child 2 to be a
        // TextView used as the indicator bar; any other layout fails the casts. Type 1 selects the
        // tab and any other value deselects it.
        var  colorGray  =  resources.getColor(R.color.color_black)
        if (type == 1) { // 选中
            var  color  =  resources.getColor(R.color.color_common_title)
            (container.getChildAt(0) as TextView).setTextColor(color)
            (container.getChildAt(1) as TextView).setTextColor(color)
            (container.getChildAt(2) as TextView).setBackgroundColor(color)
            (container.getChildAt(2) as TextView).visibility = View.VISIBLE
        } else { // 没选中

            (container.getChildAt(0) as TextView).setTextColor(colorGray)
            (container.getChildAt(1) as TextView).setTextColor(colorGray)
            (container.getChildAt(2) as TextView).setBackgroundColor(resources.getColor(R.color.color_white))
            (container.getChildAt(2) as TextView).visibility = View.INVISIBLE
        }
    }

    /**
     * MapView lifecycle calls are forwarded so the map pauses and resumes along with the activity.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        // Teardown runs before super.onDestroy: first the map view, then the location client if it
        // is still running, then the route search.
        findViewById<MapView>(R.id.mapView).onDestroy()

        // 停止定位
        if (mLocationClient.isStarted()) {
            mLocationClient.stop()
        }

        routePlanSearch.destroy()
        super.onDestroy()
    }

    /**
     * Package names checked with AppUtils.isAppInstalled before each external map launch.
     */
    val PN_GAODE_MAP  =  "com.autonavi.minimap"
    val PN_BAIDU_MAP  =  "com.baidu.BaiduMap"

    companion object{
        /**
         * Writes the "model" extra that initView reads, as a Serializable, and swaps the default
         * screen transition for a fade.
         */
        fun start(activity: Activity, model: ModelBusiness) {
            var intent  =  Intent(activity, LocationDetailActivity::class.java)
            intent.putExtra("model", model)
            activity.startActivity(intent)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
