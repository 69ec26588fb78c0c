/*
 * Drives the in-store tab end to end on Robolectric: the outlet list of the chosen company ordered
 * from a position fix, search, the map screen and its fragment form, the route screen for each
 * travel mode, barcode payment with its order-status polling, and favourites. The fix is chosen
 * through the baidu.location system property, which tests set before a screen asks for it and
 * which is cleared after each test. Asynchronous work is moved on by idling the main looper, for a
 * set time where polls or reloads are timed, and by waitFor, while the server's state is read and
 * changed directly to act as a cashier or as a change made elsewhere. ReflectionHelpers reaches
 * private fields to see whether a poll is queued and to list map overlays.
 */
package com.syterio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.blankj.utilcode.util.SPStaticUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.view.LonelyCommonTabLayout;
import com.syterio.android.business.controls.view.TitleBar;
import com.syterio.android.host.AppTest;
import com.syterio.android.main.activity.BusinessInMapActivity;
import com.syterio.android.main.activity.BusinessInPaymentActivity;
import com.syterio.android.main.activity.BusinessInSearchActivity;
import com.syterio.android.main.activity.LocationDetailActivity;
import com.syterio.android.main.activity.MainActivity;
import com.syterio.android.main.fragment.BusinessInFragment;
import com.syterio.android.main.fragment.BusinessInMapFragment;
import com.syterio.android.server.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J23 outlets near me, J24 search, J25 map, J26 routes, J27 barcode payment and its polling rules, J28 favourite. */
public class InStoreTest extends AppTest {

    private static final int MSG = com.syterio.android.business.R.id.tvMsg;
    /**
     * Position of outlet 202, the 24-hour shop; used as the marker to tap and as the end point of
     * its routes.
     */
    private static final LatLng SHOP = new LatLng(30.597532, 114.313877);

    /** The root view of tab 1 "到店消费". */
    private View tab;

    /** A message dialog left showing by an earlier test would keep the next ones from showing. */
    @Before
    public void noMessageShowing() {
        // The flag is static, so it outlives the activity that set it and has to be reset by
        // reflection.
        ReflectionHelpers.setStaticField(ConfirmDialog.class, "isShowed", false);
    }

    @After
    public void dropLocation() {
        // A fix picked through this property would otherwise carry over into every later test.
        System.clearProperty("baidu.location");
    }

    /** Logs in, opens tab 1 and waits for its company and its three outlets (sorted by distance from the fix). */
    private void inStoreTab(String phone) throws Exception {
        // Tab view 1 of the tab layout's first child is the in-store tab.
        MainActivity main = loginAs(phone, "123456");
        ((ViewGroup) ((LonelyCommonTabLayout) main.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(1).performClick();
        // Idling first lets the tab's fragment be added before tabView looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        tab = tabView(main, BusinessInFragment.class);
        RecyclerView list = tab.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && !text(tab, R.id.tvCompany).isEmpty());
        // Starts made while the tab loaded are dropped, so started() and getNextStartedActivity
        // later see only what the test itself opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static View row(RecyclerView list, int i) {
        // Robolectric lays nothing out on its own, so the list is measured and laid out at a fixed
        // 1080 by 5000 px; without this findViewHolderForAdapterPosition finds no holder, and the
        // tall height lets rows past the first be bound too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private View row(int i) {
        return row(tab.findViewById(R.id.recycler), i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        // Peeks without taking the intent off the queue, and gives null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Taps the 24小时便利店 row (open round the clock) and waits for its barcode and balance. */
    private BusinessInPaymentActivity pay() {
        // The wait ends only once the balance text ends in 元 and a status poll is queued, so
        // callers can step polls with nextPoll straight away.
        row(1).findViewById(R.id.llItem).performClick();
        BusinessInPaymentActivity pay = startNext(BusinessInPaymentActivity.class);
        waitFor(() -> text(pay, R.id.tvPrice).endsWith("元") && polling(pay));
        return pay;
    }

    private static String barcode(Activity pay) {
        // Drops the 付款码: label and every space, leaving the code that is handed to the cashier.
        return text(pay, R.id.tvBarCode).replace("付款码:", "").replace(" ", "");
    }

    /** The next poll of the order status, 3 s on. */
    private static void nextPoll() {
        // Idling the main looper for 3 s runs whatever the activity posted for that span, which is
        // where its status poll sits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static boolean polling(Activity pay) {
        // Polling counts as on while the activity's private handler still holds its private
        // runnable; both are read by reflection.
        Handler handler = ReflectionHelpers.getField(pay, "handler");
        return handler.hasCallbacks(ReflectionHelpers.getField(pay, "runnable"));
    }

    /** The text of the latest toast (utilcode shows it from the main loop). */
    private static String toast() {
        // The looper is idled before reading. When no toast exists or the shadow has its text,
        // that text is returned; otherwise the custom view is searched breadth first, the list
        // growing with each ViewGroup's children while the index walks it, and the first TextView
        // found gives the text.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        List<View> views = new ArrayList<>();
        views.add(toast.getView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView) return ((TextView) v).getText().toString();
            if (v instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) views.add(((ViewGroup) v).getChildAt(k));
            }
        }
        return null;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling after the click runs whatever the listener posted before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Overlay> overlays(BaiduMap map) {
        // Copies BaiduMap's private overlays list so callers walk a snapshot that later redraws
        // cannot change under them.
        return new ArrayList<>(ReflectionHelpers.<List<Overlay>>getField(map, "overlays"));
    }

    private static void tap(MapView view, LatLng point) {
        // The point is projected through the map's current state, so the map must already be
        // sized; down and up go out at one instant and one spot, a tap rather than a drag, 2 px
        // below the projected point.
        Point p = view.getMap().getProjection().toScreenLocation(point);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y + 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y + 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void outletsNearMeAreSortedByDistanceOpenOnesLeadOnAndTheListReloadsEveryMinute() throws Exception {
        // This fix puts the closed bakery nearest, at 2.26 m, and the 24-hour shop next, at 893.89
        // m.
        System.setProperty("baidu.location", "30.6032,114.3205");
        inStoreTab("13800000001");
        assertEquals("星辰科技有限公司", text(tab, R.id.tvCompany));
        View closed = row(0);
        assertEquals("面包工坊", text(closed, R.id.tvName));
        assertEquals("今日休息", text(closed, R.id.tvStatus));
        assertEquals("2.26m", text(closed, R.id.tvDistance));
        // Neither tap on a closed outlet may start anything, so peeking still finds no intent.
        closed.findViewById(R.id.llItem).performClick();
        closed.findViewById(R.id.llLocation).performClick();
        assertEquals(null, started());

        View shop = row(1);
        assertEquals("24小时便利店", text(shop, R.id.tvName));
        assertEquals("893.89m", text(shop, R.id.tvDistance));
        // The row's nested hours list shows round-the-clock hours, and the open outlet shows the
        // arrow icon.
        assertEquals("00:00-23:59", text(row(shop.findViewById(R.id.recyclerItem), 0), R.id.tvRight));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.imgRight).getVisibility());
        shop.findViewById(R.id.llItem).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BusinessInPaymentActivity.class.getName(), intent.getComponent().getClassName());
        // The payment screen is given outlet id 202 and its company id 1.
        assertEquals(202, intent.getIntExtra("businessId", 0));
        assertEquals(1, intent.getIntExtra("companyId", 0));
        shop.findViewById(R.id.llLocation).performClick();
        assertTrue(started(LocationDetailActivity.class));

        // The fix and the company list each load the outlets; both answers are in first.
        settle();
        // Marking the outlet as a favourite straight in the server's state, under its lock, acts
        // as a change made elsewhere; the row keeps its old icon until the 60 s reload fetches the
        // list again.
        synchronized (server) {
            server.state().businesses.get(202).collectedBy.add(10001);
        }
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.imgCollection).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> row(1).findViewById(R.id.imgCollection).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchFindsOutletsByNameAndOpensThePayment() throws Exception {
        inStoreTab("13800000001");
        tab.findViewById(R.id.imgSearch).performClick();
        BusinessInSearchActivity search = startNext(BusinessInSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("便利", true);
        // The query 便利 was submitted with the call above; matching by name leaves only the shop.
        RecyclerView list = search.findViewById(R.id.recycler);
        // Until the answer is in, the list's one row is its empty view.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0).findViewById(R.id.tvName) != null);
        assertEquals("24小时便利店", text(row(list, 0), R.id.tvName));
        row(list, 0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BusinessInPaymentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(202, intent.getIntExtra("businessId", 0));
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void mapMarksTheOutletsAndTheTappedOnesPanelLeadsOn() throws Exception {
        inStoreTab("13800000001");
        tab.findViewById(R.id.imgMap).performClick();
        BusinessInMapActivity map = startNext(BusinessInMapActivity.class);
        // Drawn by both loads (after the company list and at once), each replacing the other's, and the own position: 3 + 1.
        waitFor(() -> map.getOverlayList().size() == 4);
        settle();
        assertEquals("星辰咖啡", text(map, R.id.tvName));
        java.util.Set<LatLng> marked = new java.util.HashSet<>();
        for (Overlay o : overlays(map.getBaiduMap())) {
            if (o instanceof Marker) marked.add(((Marker) o).getPosition());
        }
        // Distinct positions are counted, so four means the three outlets and the own position;
        // the set holds the shop and the own position, the point that also starts the route
        // polyline in the route test.
        assertEquals(4, marked.size());
        assertTrue(marked.contains(SHOP) && marked.contains(new LatLng(30.593087, 114.305357)));

        // Tapping the shop's marker moves the panel to it; its detail button opens payment for 202
        // and its location button opens the route screen.
        tap(map.findViewById(R.id.mapView), SHOP);
        assertEquals("24小时便利店", text(map, R.id.tvName));
        click(map, R.id.llDetail);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(202, intent.getIntExtra("businessId", 0));
        click(map, R.id.llLocation);
        assertTrue(started(LocationDetailActivity.class));

        // The fragment form shares the layout and the panel.
        ActivityController<FragmentActivity> hostController = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = hostController.get();
        BusinessInMapFragment fragment = new BusinessInMapFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> host.findViewById(R.id.tvName) != null && "星辰咖啡".equals(text(host, R.id.tvName)));
        // Intents from the activity part are dropped so the next check sees only the fragment's
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(host, R.id.llDetail);
        assertTrue(started(BusinessInPaymentActivity.class));
        // Closing the host ends the map with the fragment's view.
        hostController.pause().stop().destroy();
        assertTrue(overlays(fragment.getBaiduMap()).isEmpty());
    }

    @Test
    public void theSavedCompanyIsTheOneWhoseOutletsLoadAndItStaysSaved() throws Exception {
        // Login finishes first so the company choice can be written before MainActivity is
        // created.
        submitLogin("13800000001", "123456");
        waitFor(() -> started(MainActivity.class));
        // 华兴物流集团 (no in-store dining) was picked on an earlier start.
        SPStaticUtils.put("ChoiceCompany", 2);
        MainActivity main;
        // The tab is opened before the main screen's first answers are in.
        synchronized (server) {
            main = startNext(MainActivity.class);
            ((ViewGroup) ((LonelyCommonTabLayout) main.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        tab = tabView(main, BusinessInFragment.class);
        waitFor(() -> !text(tab, R.id.tvCompany).isEmpty());
        settle();
        assertEquals("华兴物流集团", text(tab, R.id.tvCompany));
        // Company 2 has no outlets, so row 0 is the empty view, which has no name text.
        assertEquals(null, row(0).findViewById(R.id.tvName));
        assertEquals(2, SPStaticUtils.getInt("ChoiceCompany"));
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void mapRedrawsItsMarkersInPlaceAndMeasuresFromAFixThatComesAfterTheList() throws Exception {
        inStoreTab("13800000001");
        // Set after the tab has loaded, so the tab keeps its fix and only the map screen starts
        // without one.
        System.setProperty("baidu.location", "none");
        tab.findViewById(R.id.imgMap).performClick();
        BusinessInMapActivity map = startNext(BusinessInMapActivity.class);
        waitFor(() -> "星辰咖啡".equals(text(map, R.id.tvName)));
        settle();
        // This point is the bakery's marker; selecting it gives the late fix a known outlet to
        // measure to.
        tap(map.findViewById(R.id.mapView), new LatLng(30.603218, 114.320511));
        assertEquals("面包工坊", text(map, R.id.tvName));

        // The fix arrives late.
        System.clearProperty("baidu.location");
        // Starting the client again with the property cleared delivers the fix after the list; the
        // selected outlet's distance then reads 1.84 km.
        map.getMLocationClient().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.84km", text(map, R.id.tvDistance));
        // Four markers and four overlays in all show the fix redrew the existing markers rather
        // than adding new ones.
        int markers = 0;
        for (Overlay o : overlays(map.getBaiduMap())) {
            if (o instanceof Marker) markers++;
        }
        assertEquals(4, markers);
        assertEquals(4, map.getOverlayList().size());
    }

    @Test
    public void mapLoadsAndKeepsTheSavedCompany() throws Exception {
        inStoreTab("13800000001");
        settle();
        // The choice changes after the tab has settled, so only the map reads company 2.
        com.blankj.utilcode.util.SPStaticUtils.put("ChoiceCompany", 2);
        tab.findViewById(R.id.imgMap).performClick();
        BusinessInMapActivity map = startNext(BusinessInMapActivity.class);
        waitFor(() -> "华兴物流集团".equals(text(map, R.id.tvCompany)));
        settle();
        // The saved company has no outlets to visit.
        assertEquals(View.VISIBLE, map.findViewById(R.id.emptyView).getVisibility());
        assertEquals(2, com.blankj.utilcode.util.SPStaticUtils.getInt("ChoiceCompany"));
    }

    @Test
    public void routesAndMapAppsWaitForTheFix() throws Exception {
        inStoreTab("13800000001");
        // Set after the tab loaded, so the route screen opened next gets no fix.
        System.setProperty("baidu.location", "none");
        row(1).findViewById(R.id.llLocation).performClick();
        LocationDetailActivity detail = startNext(LocationDetailActivity.class);
        click(detail, R.id.llBus);
        click(detail, R.id.btnShowOther);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBaidu).performClick();
        // Without a fix neither the bus route nor the Baidu option goes ahead: no not-installed
        // toast appears and the bus time stays --.
        assertFalse("未安装百度地图".equals(toast()));
        assertEquals("--", text(detail, R.id.tvBus));
    }

    @Test
    public void locationShowsTheRoutesOfEveryModeAndOtherMapAppsThatAreMissing() throws Exception {
        inStoreTab("13800000001");
        row(1).findViewById(R.id.llLocation).performClick();
        LocationDetailActivity detail = startNext(LocationDetailActivity.class);
        // Driving first, from the fix: 1.3 km along the route at 30 km/h.
        waitFor(() -> "2分钟37秒".equals(text(detail, R.id.tvDrive)));
        assertEquals("星辰大厦B座1楼", text(detail, R.id.tvDestination));
        assertEquals("2分钟37秒", text(detail, R.id.tvDurationAll));
        assertEquals("全程1km，预计", text(detail, R.id.tvDistanceAll));

        // Each row is a mode's tab, its time view and the expected time; the summary line must
        // follow whichever mode was chosen last.
        Object[][] modes = {{R.id.llBus, R.id.tvBus, "3分钟56秒"}, {R.id.llRiding, R.id.tvRiding, "5分钟15秒"},
                {R.id.llWalk, R.id.tvWalk, "15分钟44秒"}};
        for (Object[] mode : modes) {
            click(detail, (int) mode[0]);
            waitFor(() -> mode[2].equals(text(detail, (int) mode[1])));
            assertEquals(mode[2], text(detail, R.id.tvDurationAll));
        }
        List<Polyline> lines = new ArrayList<>();
        for (Overlay o : overlays(detail.getBaiduMap())) {
            if (o instanceof Polyline) lines.add((Polyline) o);
        }
        // One polyline remains after four modes, so each route replaces the one before; it runs
        // from the fix to the shop.
        assertEquals(1, lines.size());
        List<LatLng> points = lines.get(0).getPoints();
        assertEquals(new LatLng(30.593087, 114.305357), points.get(0));
        assertEquals(SHOP, points.get(points.size() - 1));

        click(detail, R.id.btnShowOther);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBaidu).performClick();
        // Neither map app is installed on the test device, so each option shows its not-installed
        // toast.
        assertEquals("未安装百度地图", toast());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGaode).performClick();
        assertEquals("未安装高德地图", toast());
    }

    @Test
    public void barcodeIsPaidAtTheCashierAndTheBalanceFollows() throws Exception {
        inStoreTab("13800000001");
        BusinessInPaymentActivity pay = pay();
        String code = barcode(pay);
        // The expected price is the server's balance in Java's double-to-string form plus 元, so a
        // whole balance reads with .0.
        double balance = server.state().user(10001).member(1).balance;
        assertEquals(balance + "元", text(pay, R.id.tvPrice));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) pay.findViewById(R.id.imgBarCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Transparent pixels, value 0, become opaque white so the luminance source reads the
        // background as light; the decoded Code 128 text must equal the shown code.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == 0) pixels[i] = 0xFFFFFFFF;
        }
        assertEquals(code, new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());

        // One poll runs while the order is unpaid and polling goes on; the cashier then charges
        // 12.5, and the next poll reports success and stops.
        nextPoll();
        waitFor(() -> polling(pay));
        assertEquals("支付成功", server.cashierPay(code, 12.5));
        nextPoll();
        waitFor(() -> dialogShows(MSG, "支付成功"));
        assertFalse(polling(pay));
        click(ShadowDialog.getLatestDialog(), R.id.tvConfirm);
        // Confirming the success dialog finishes the screen, and the server balance has dropped by
        // the charge.
        assertTrue(pay.isFinishing());
        assertEquals(balance - 12.5, server.state().user(10001).member(1).balance, 0.001);

        // Opening payment again shows the lowered balance.
        assertEquals((balance - 12.5) + "元", text(pay(), R.id.tvPrice));
    }

    @Test
    public void anExpiredBarcodeIsReplacedAndPollingGoesOn() throws Exception {
        inStoreTab("13800000001");
        BusinessInPaymentActivity pay = pay();
        String first = barcode(pay);
        // Moving the server's clock 61 s on lets the shown barcode expire before the next poll
        // checks it.
        server.advanceClock(61);
        nextPoll();
        waitFor(() -> dialogShows(MSG, "条形码已过期"));
        assertFalse(polling(pay));
        click(ShadowDialog.getLatestDialog(), R.id.tvConfirm);
        // Confirming the expiry dialog brings a new code and polling resumes, and the new code can
        // be charged.
        waitFor(() -> !barcode(pay).equals(first) && polling(pay));
        assertEquals("支付成功", server.cashierPay(barcode(pay), 3));
    }

    @Test
    public void insufficientBalanceStopsThePolling() throws Exception {
        inStoreTab("13800000006");
        BusinessInPaymentActivity pay = pay();
        // This user's balance, 5.0, is below the charge of 20, so the cashier is refused and
        // nothing is deducted.
        assertEquals("余额不足", server.cashierPay(barcode(pay), 20));
        nextPoll();
        waitFor(() -> dialogShows(MSG, "余额不足"));
        // Idling 9 s more, three poll periods, must not queue a poll again after the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(polling(pay));
        assertEquals(5.0, server.state().user(10006).member(1).balance, 0.001);
        click(ShadowDialog.getLatestDialog(), R.id.tvConfirm);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void favouriteIsKeptByTheServerAndShownInTheList() throws Exception {
        inStoreTab("13800000001");
        BusinessInPaymentActivity pay = pay();
        TitleBar bar = pay.mTitleBarView;
        // The title bar's right button adds the outlet to favourites: the server's collectedBy set
        // then holds uid 10001, and a refresh of the tab shows the collection icon.
        bar.rightLayout.performClick();
        State.Business shop = server.state().businesses.get(202);
        waitFor(() -> "收藏成功".equals(toast()));
        assertTrue(shop.collectedBy.contains(10001));
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) tab.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor(() -> row(1).findViewById(R.id.imgCollection).getVisibility() == View.VISIBLE);

        // A second tap takes the favourite away again.
        bar.rightLayout.performClick();
        waitFor(() -> "取消收藏成功".equals(toast()));
        assertFalse(shop.collectedBy.contains(10001));
    }
}
