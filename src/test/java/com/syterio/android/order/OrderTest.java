/*
 * Runs a signed-in employee through ordering, paying, listing, viewing and cancelling orders
 * against the running server. Each outcome is checked both on screen and in the server's State:
 * order status, balance and cart. The tests read status 1 as unpaid, 14 as paid, 2 as completed
 * and 4 as cancelled. Helpers reach each screen from login: login grants permissions, orders and
 * confirm walk the tabs, and business fills the server-side cart. Holding the server's lock keeps
 * it from answering, which lets a test tap before a screen's data has arrived. laidOut, rows and
 * press force layout and drain the main looper so that views reflect the latest state.
 */
package com.syterio.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fendator.xxdc.wxapi.WXPayEntryActivity;
import com.flyco.tablayout.widget.MsgView;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.view.LonelyCommonTabLayout;
import com.syterio.android.business.network.body.BodyBusinessMenu;
import com.syterio.android.host.AppTest;
import com.syterio.android.main.activity.BusinessActivity;
import com.syterio.android.main.activity.MainActivity;
import com.syterio.android.order.activity.OrderActivity;
import com.syterio.android.order.activity.OrderConfirmActivity;
import com.syterio.android.order.activity.OrderDetailActivity;
import com.syterio.android.order.activity.OrderOfflineActivity;
import com.syterio.android.order.activity.OrderPayActivity;
import com.syterio.android.server.State;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J17 place an order, J18 pay online, J19 my orders, J20 detail, J21 cancel, J22 in-store orders; the order rules. */
public class OrderTest extends AppTest {

    private static final int MSG = R.id.tvMsg;
    /**
     * This is the dialog text the tests expect once an unpaid order's fifteen-minute pay window
     * has run out.
     */
    private static final String EXPIRED = "该订单距离下单已过15分钟，请刷新列表查看";

    /**
     * It is set by login through confirm, orders or directly, and it is read by tab and business,
     * so those helpers only work after a login.
     */
    private MainActivity main;
    /**
     * This is the menu request of the canteen last opened by business(). Its date and section are
     * used to find that cart on the server.
     */
    private BodyBusinessMenu body;

    // ---- J17

    @Test
    public void orderPaidFromBalanceOpensItsDetail() throws Exception {
        OrderConfirmActivity confirm = confirm("13800000001");
        // The three units are the 2 + 1 that business(true) put in the cart.
        assertEquals("共3份", text(confirm, R.id.tvTotalNum));
        tap(R.id.tvConfirm);
        assertEquals("需要餐具", text(confirm, R.id.tvTableware));

        click(confirm, R.id.tvAddress);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Address row 1 is chosen, and the stored order then carries addressId 2.
        press(laidOut(sheet.findViewById(R.id.recycler)).getChildAt(1));
        tap(R.id.tvOk);
        assertEquals("星辰大厦B座3楼茶水间", text(confirm, R.id.tvAddress));

        ((CheckBox) confirm.findViewById(R.id.cbManager)).setChecked(true);
        assertEquals("立即下单 - Pay", text(confirm, R.id.tvPay));
        // The balance is read before paying so that the deduction can be compared exactly.
        double balance = server.state().balance(10001, 1);
        click(confirm, R.id.tvPay);
        waitFor(() -> dialogShows(MSG, "下单成功"));
        tap(R.id.tvConfirm);

        State.Order order = lastOrder(10001);
        assertEquals(14, order.status);
        assertEquals(2, order.addressId);
        assertEquals(3, order.units);
        // The self-paid part is taken wholly from the balance, and the balance drops by just that
        // amount, within 0.001 for doubles.
        assertTrue(order.balancePay > 0 && order.balancePay == order.selfPay);
        assertEquals(balance - order.balancePay, server.state().balance(10001, 1), 0.001);
        // Placing the order empties the server-side cart for that date and meal section.
        assertTrue(server.state().cartOf(10001, 1, body.reserveDate, body.mealSection).isEmpty());
        assertTrue(confirm.isFinishing());
        OrderDetailActivity detail = startNext(OrderDetailActivity.class);
        waitFor(() -> order.number.equals(text(detail, R.id.tvOrderNum)));
    }

    @Test
    public void closedOrderingShowsTheServersMessageAndClosesTheScreen() throws Exception {
        OrderConfirmActivity confirm = confirm("13800000001");
        int orders = server.state().orders.size();
        tap(R.id.tvCancel);
        // Every section's end time is set to midnight, which makes the server refuse the order as
        // past its cutoff.
        synchronized (server) {
            for (State.Section s : server.state().company(1).sections) {
                s.etime = "00:00:00";
            }
        }
        click(confirm, R.id.tvPay);
        waitFor(() -> dialogShows(MSG, "已超过预定截止时间"));
        tap(R.id.tvConfirm);
        assertTrue(confirm.isFinishing());

        // 4006: on the next try the confirm screen's totals are refused the same way.
        BusinessActivity business = business(false);
        // business(false) leaves the cart as it stands. The confirm screen is refused again while
        // it loads its totals and closes, and the unchanged order count shows that no order was
        // created.
        click(business, com.syterio.android.main.R.id.tvOrder);
        OrderConfirmActivity again = startNext(OrderConfirmActivity.class);
        waitFor(() -> dialogShows(MSG, "已超过预定截止时间"));
        tap(R.id.tvConfirm);
        assertTrue(again.isFinishing());
        assertEquals(orders, server.state().orders.size());
    }

    @Test
    public void balanceAndPayTappedBeforeTheTotalsArrive() throws Exception {
        main = login("13800000001");
        BusinessActivity business = business(true);
        int orders = server.state().orders.size();
        click(business, com.syterio.android.main.R.id.tvOrder);
        waitFor(() -> started(OrderConfirmActivity.class));
        OrderConfirmActivity confirm;
        synchronized (server) {
            // The server answers nothing while it is held: both taps come before the screen's answers.
            confirm = startNext(OrderConfirmActivity.class);
            ((CheckBox) confirm.findViewById(R.id.cbManager)).setChecked(true);
            click(confirm, R.id.tvPay);
        }
        // Both taps came early, so pay is refused for want of an address. The button label still
        // follows the checked box once the answers arrive.
        waitFor(() -> dialogShows(MSG, "请选择送餐地址") && "立即下单 - Pay".equals(text(confirm, R.id.tvPay)));
        assertEquals(orders, server.state().orders.size());
    }

    // ---- J18

    @Test
    public void onlinePayEndsUnpaidWithEachChannel() throws Exception {
        OrderConfirmActivity confirm = confirm("13800000001");
        tap(R.id.tvCancel);
        // With the manager box left unchecked, the pay button offers online payment.
        assertTrue(text(confirm, R.id.tvPay).startsWith("在线支付 ¥"));
        double balance = server.state().balance(10001, 1);
        click(confirm, R.id.tvPay);
        waitFor(() -> started(OrderPayActivity.class));
        State.Order order = lastOrder(10001);
        // Online pay stores the order as unpaid, status 1, and leaves the balance untouched.
        assertEquals(1, order.status);
        assertEquals(balance, server.state().balance(10001, 1), 0.001);

        OrderPayActivity pay = startNext(OrderPayActivity.class);
        waitFor(() -> text(pay, R.id.tvPay).startsWith("在线支付￥"));
        assertEquals("在线支付￥" + money(order.selfPay), text(pay, R.id.tvPay));
        // The countdown reads 14 or 15 minutes, since some seconds may already have passed since
        // the order was placed.
        assertTrue(text(pay, R.id.cdt).matches("支付剩余时间 1[45]:\\d\\d"));

        click(pay, R.id.tvPay);
        // Tapping pay with no channel chosen only brings up a prompt.
        assertTrue(dialogShows(MSG, "请选择支付方式"));
        tap(R.id.tvConfirm);

        ((CheckBox) pay.findViewById(R.id.cbWeChatPay)).setChecked(true);
        click(pay, R.id.tvPay);
        waitFor(() -> "手机中没有安装微信客户端!".equals(toast()));

        ((CheckBox) pay.findViewById(R.id.cbAlipay)).setChecked(true);
        // The two channel boxes exclude each other, so checking one clears the other.
        assertFalse(((CheckBox) pay.findViewById(R.id.cbWeChatPay)).isChecked());
        click(pay, R.id.tvPay);
        waitFor(() -> dialogShows(MSG, "支付失败"));
        tap(R.id.tvConfirm);

        // WeChat's answer (cancelled) reaches its entry screen, which posts it to the pay screen.
        PayResp resp = new PayResp();
        // The test builds what the WeChat SDK would deliver: a cancelled PayResp packed into a
        // bundle and sent from a context that reports WeChat's package name.
        resp.errCode = WXPayEntryActivity.WX_PAY_STATUS_CANCELD;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = pay.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        // The shadow records the started intent instead of running it. The token is put on the
        // intent and the entry activity is built from it by hand.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        answer.putExtra("wx_token_key", args.token);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        waitFor(() -> dialogShows(MSG, "支付失败"));
        // A cancelled payment leaves the order unpaid on the server.
        assertEquals(1, server.state().order(order.number).status);
    }

    // ---- J19, J20

    @Test
    public void myOrdersByStatusWithUnpaidBadge() throws Exception {
        OrderActivity orders = orders("13800000001");
        // The expected rows are all of the user's orders at company 1, newest first. This matches
        // the list's order, so rows can be compared by index.
        List<State.Order> mine = mine(10001, 1, 0);
        RecyclerView all = list(orders, 0);
        waitFor(() -> rows(all) == mine.size());
        for (int i = 0; i < mine.size(); i++) {
            assertEquals("¥" + money(mine.get(i).total), rowText(all, i, R.id.tvPrice));
        }
        // The badge on tab 1 counts the single unpaid order.
        waitFor(() -> "1".equals(badge(orders, 1)));

        // The tab cells sit inside the tab layout's first child, and cell 1 is the unpaid tab.
        press(((ViewGroup) ((ViewGroup) orders.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1));
        RecyclerView unpaid = list(orders, 1);
        waitFor(() -> rows(unpaid) == 1);
        assertEquals("未支付", rowText(unpaid, 0, R.id.tvStatus));
    }

    @Test
    public void myOrdersPagesAreNotSkippedAfterAFailedLoadMore() throws Exception {
        synchronized (server) {
            State.Order paid = mine(10001, 1, 14).get(0);
            // Fifteen paid copies dated today, each older than the seed by i+1 minutes, force a
            // second page. A skipped page would leave the count short of 20.
            for (int i = 0; i < 15; i++) server.state().orders.add(CompanyOrderTest.copy(paid, 0, i));
        }
        OrderActivity orders = orders("13800000001");
        RecyclerView all = list(orders, 0);
        waitFor(() -> rows(all) == 15);
        server = CompanyOrderTest.loadMoreOffline(server, all);
        CompanyOrderTest.loadMore(all);
        assertEquals(20, rows(all));
    }

    @Test
    public void detailShowsTheOrder() throws Exception {
        OrderActivity orders = orders("13800000001");
        RecyclerView all = list(orders, 0);
        waitFor(() -> rows(all) == mine(10001, 1, 0).size());
        State.Order paid = mine(10001, 1, 14).get(0);
        // A row's index equals the order's position in mine(), because the list shows the same
        // newest-first order.
        int row = mine(10001, 1, 0).indexOf(paid);
        press(all.getChildAt(row));
        OrderDetailActivity detail = startNext(OrderDetailActivity.class);
        waitFor(() -> paid.number.equals(text(detail, R.id.tvOrderNum)));
        // A paid and approved order shows the audit text, its address, the part paid from balance,
        // one row per dish line and the paid block.
        assertEquals("管理员已通过审核,祝您用餐愉快", text(detail, R.id.tvAuditStatus));
        assertEquals(paid.address, text(detail, R.id.tvOrderAddress));
        assertEquals("¥" + money(paid.balancePay), text(detail, R.id.tvSelfPayBalance));
        RecyclerView dishes = detail.findViewById(R.id.recycler);
        assertEquals(paid.lines.size(), rows(dishes));
        assertEquals(paid.lines.get(0).name, rowText(dishes, 0, R.id.tvName));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llPaid).getVisibility());
    }

    // ---- J21

    @Test
    public void cancelFromListAndDetailRefundsAndRefreshes() throws Exception {
        OrderActivity orders = orders("13800000001");
        RecyclerView all = list(orders, 0);
        waitFor(() -> rows(all) == mine(10001, 1, 0).size());
        State.Order paid = mine(10001, 1, 14).get(0);
        double balance = server.state().balance(10001, 1);
        int row = mine(10001, 1, 0).indexOf(paid);
        press(all.getChildAt(row).findViewById(R.id.tvCancel));
        confirmDialog();
        // The order object read from State changes to 4 when it is cancelled. laidOut forces a
        // fresh layout so the row's status text is current.
        waitFor(() -> paid.status == 4 && "已取消".equals(rowText(laidOut(all), row, R.id.tvStatus)));
        // Cancelling a paid order refunds the part that was paid from the balance.
        assertEquals(balance + paid.balancePay, server.state().balance(10001, 1), 0.001);

        State.Order unpaid = mine(10001, 1, 1).get(0);
        int at = mine(10001, 1, 0).indexOf(unpaid);
        // Cancelling the unpaid order from its detail screen shows a success dialog and closes the
        // detail, and the list row then follows.
        press(all.getChildAt(at).findViewById(R.id.tvDetail));
        OrderDetailActivity detail = startNext(OrderDetailActivity.class);
        waitFor(() -> unpaid.number.equals(text(detail, R.id.tvOrderNum)));
        click(detail, R.id.tvCancel);
        confirmDialog();
        waitFor(() -> dialogShows(MSG, "取消成功"));
        tap(R.id.tvConfirm);
        assertTrue(detail.isFinishing());
        assertEquals(4, unpaid.status);
        waitFor(() -> "已取消".equals(rowText(laidOut(all), at, R.id.tvStatus)));
    }

    // ---- J22

    @Test
    public void inStoreOrdersListFromTheFirstPage() throws Exception {
        main = login("13800000001");
        tab(2);
        click(main, com.syterio.android.main.R.id.rivOrderOffline);
        waitFor(() -> started(OrderOfflineActivity.class));
        OrderOfflineActivity offline = startNext(OrderOfflineActivity.class);
        RecyclerView list = offline.findViewById(R.id.recycler);
        waitFor(() -> rows(list) == 2);
        // The user's newest in-store order at company 1 must be the first row, which shows that
        // the list starts from page one.
        State.OfflineOrder last = server.state().offlineOrders.stream().filter(o -> o.uid == 10001 && o.companyId == 1)
                .max((x, y) -> Long.compare(x.created, y.created)).get();
        assertEquals("订单编号:" + last.number, rowText(list, 0, R.id.tvNumber));
        assertEquals("￥" + money(last.amount), rowText(list, 0, R.id.tvRight));
    }

    // ---- rules

    @Test
    public void statusDecidesTheButtonsAndTheDetailBlock() throws Exception {
        OrderActivity orders = orders("13800000001");
        RecyclerView all = list(orders, 0);
        List<State.Order> mine = mine(10001, 1, 0);
        waitFor(() -> rows(all) == mine.size());
        // Blocks are indexed by status: 1 maps to waiting-pay, 14 to paid, 2 to completed, and any
        // other status to cancel.
        int[] blocks = {R.id.llWaitPay, R.id.llPaid, R.id.llCompleted, R.id.llCancel};
        for (int i = 0; i < mine.size(); i++) {
            int status = mine.get(i).status;
            View row = all.getChildAt(i);
            // The pay button is shown only for unpaid orders and the cancel button only for paid
            // ones, while the detail button is always shown.
            assertEquals(status == 1, row.findViewById(R.id.tvPay).getVisibility() == View.VISIBLE);
            assertEquals(status == 14, row.findViewById(R.id.tvCancel).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, row.findViewById(R.id.tvDetail).getVisibility());

            press(row.findViewById(R.id.tvDetail));
            OrderDetailActivity detail = startNext(OrderDetailActivity.class);
            String number = mine.get(i).number;
            waitFor(() -> number.equals(text(detail, R.id.tvOrderNum)));
            // For example, status 4 fails all three tests and gives 3, so only llCancel may be
            // visible.
            int shown = status == 1 ? 0 : status == 14 ? 1 : status == 2 ? 2 : 3;
            for (int b = 0; b < blocks.length; b++) {
                assertEquals(b == shown, detail.findViewById(blocks[b]).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void countdownEndsFifteenMinutesAfterTheOrder() throws Exception {
        OrderActivity orders = orders("13800000001");
        RecyclerView all = list(orders, 0);
        waitFor(() -> rows(all) == mine(10001, 1, 0).size());
        State.Order unpaid = mine(10001, 1, 1).get(0);
        press(all.getChildAt(mine(10001, 1, 0).indexOf(unpaid)).findViewById(R.id.tvPay));
        OrderPayActivity pay = startNext(OrderPayActivity.class);
        // The layout's own text already reads 支付剩余时间 15:00: the price comes with the order.
        waitFor(() -> text(pay, R.id.tvPay).startsWith("在线支付￥"));
        // This is the time left in the order's fifteen-minute window by the server's clock. An
        // order created 5 minutes before now gives 900 000 - 300 000 = 600 000 ms, which shows as
        // 10:00.
        long left = unpaid.created + 15 * 60_000L - server.state().now();
        assertTrue(text(pay, R.id.cdt).matches("支付剩余时间 (09|10):\\d\\d"));
        // The main looper is idled to five seconds before the deadline with no dialog yet. Ten
        // more seconds then cross the deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left - 5000));
        assertFalse(dialogShows(MSG, EXPIRED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(dialogShows(MSG, EXPIRED));
        tap(R.id.tvConfirm);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unpaidOrderPastItsDeadlineIsReportedAtOnce() throws Exception {
        OrderActivity orders = orders("13800000001");
        RecyclerView all = list(orders, 0);
        waitFor(() -> rows(all) == mine(10001, 1, 0).size());
        State.Order unpaid = mine(10001, 1, 1).get(0);
        int row = mine(10001, 1, 0).indexOf(unpaid);
        // The test settles first so that no request is in flight while the server clock is moved
        // past the pay window.
        settle();
        server.advanceClock(20 * 60);

        press(all.getChildAt(row).findViewById(R.id.tvDetail));
        OrderDetailActivity detail = startNext(OrderDetailActivity.class);
        waitFor(() -> unpaid.number.equals(text(detail, R.id.tvOrderNum)));
        // The detail screen and the pay screen both report the expiry as soon as the order loads,
        // and each closes on confirm.
        assertTrue(dialogShows(MSG, EXPIRED));
        tap(R.id.tvConfirm);
        assertTrue(detail.isFinishing());

        press(all.getChildAt(row).findViewById(R.id.tvPay));
        OrderPayActivity pay = startNext(OrderPayActivity.class);
        waitFor(() -> text(pay, R.id.tvPay).startsWith("在线支付￥"));
        assertTrue(dialogShows(MSG, EXPIRED));
        tap(R.id.tvConfirm);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void priceTappedBeforeTheOrderArrives() throws Exception {
        OrderActivity orders = orders("13800000001");
        RecyclerView all = list(orders, 0);
        waitFor(() -> rows(all) == mine(10001, 1, 0).size());
        State.Order unpaid = mine(10001, 1, 1).get(0);
        int row = mine(10001, 1, 0).indexOf(unpaid);
        settle();
        OrderPayActivity pay;
        // While the lock is held, the price tap lands before the order has loaded. The screen must
        // survive that tap, and a second tap after loading opens the popup.
        synchronized (server) {
            press(all.getChildAt(row).findViewById(R.id.tvPay));
            pay = startNext(OrderPayActivity.class);
            click(pay, R.id.llPrice);
        }
        waitFor(() -> text(pay, R.id.tvPay).startsWith("在线支付￥"));
        click(pay, R.id.llPrice);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup shows the order's full total, not just the self-paid part.
        assertEquals("￥" + money(unpaid.total), ((TextView) popup.getContentView().findViewById(R.id.tvTotal)).getText().toString());
    }

    // ---- helpers

    /** Logs in, opens Home's first canteen with dishes in the cart and taps its order button. */
    private OrderConfirmActivity confirm(String phone) throws Exception {
        main = login(phone);
        BusinessActivity business = business(true);
        click(business, com.syterio.android.main.R.id.tvOrder);
        waitFor(() -> started(OrderConfirmActivity.class));
        OrderConfirmActivity confirm = startNext(OrderConfirmActivity.class);
        waitFor(() -> !text(confirm, R.id.tvTotalNum).isEmpty() && !text(confirm, R.id.tvAddress).isEmpty());
        return confirm;
    }

    /** Taps Home's first canteen; if asked, first puts two of its dishes (2 + 1 units) in the user's cart on the server. */
    private BusinessActivity business(boolean fill) {
        RecyclerView canteens = main.findViewById(com.syterio.android.main.R.id.recycler);
        waitFor(() -> rows(canteens) > 0);
        press(canteens.getChildAt(0));
        waitFor(() -> started(BusinessActivity.class));
        // This is the menu request handed to the canteen screen under comm_key. Peeking leaves the
        // intent in place for startNext.
        body = (BodyBusinessMenu) shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                .getSerializableExtra("comm_key");
        synchronized (server) {
            int i = 0;
            for (State.Dish d : server.state().business(body.businessId).dishes) {
                // Only the first two dishes offered in the menu's meal section are added. Dish i 0
                // gets 2 units with id 900, and dish i 1 gets 1 unit with id 901.
                if (fill && i < 2 && d.sections.contains(body.mealSection)) {
                    State.CartLine line = new State.CartLine();
                    line.id = 900 + i;
                    line.uid = UserCenter.getInstance().getUid();
                    line.companyId = body.companyId;
                    line.date = body.reserveDate;
                    line.section = body.mealSection;
                    line.businessId = body.businessId;
                    line.dishId = d.id;
                    line.menuId = d.menuId;
                    line.num = 2 - i++;
                    server.state().cart.add(line);
                }
            }
        }
        BusinessActivity business = startNext(BusinessActivity.class);
        // The test waits until the screen shows the cart and has loaded its private modelBusiness,
        // so that the order button has data to act on.
        waitFor(() -> business.getCartEntities().size() > 0 && ReflectionHelpers.getField(business, "modelBusiness") != null);
        return business;
    }

    /** Logs in from the app's start, the storage permission the main screen asks for given earlier. */
    private static MainActivity login(String phone) throws Exception {
        // The permissions are granted before login so that the main screen finds them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return loginAs(phone, "123456");
    }

    private OrderActivity orders(String phone) throws Exception {
        main = login(phone);
        tab(2);
        click(main, com.syterio.android.main.R.id.rivOrder);
        waitFor(() -> started(OrderActivity.class));
        return startNext(OrderActivity.class);
    }

    private void tab(int i) {
        press(((ViewGroup) ((LonelyCommonTabLayout) main.findViewById(com.syterio.android.main.R.id.commonTabLayout))
                .getChildAt(0)).getChildAt(i));
    }

    /** The user's orders of a company with that status (0 all), newest first, as the lists show them. */
    private List<State.Order> mine(int uid, int companyId, int status) {
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : server.state().ordersOf(uid)) {
            if (o.companyId == companyId && (status == 0 || o.status == status)) list.add(o);
        }
        // The list is sorted by created time, descending, to match the lists' order.
        list.sort((x, y) -> Long.compare(y.created, x.created));
        return list;
    }

    private State.Order lastOrder(int uid) {
        List<State.Order> list = server.state().ordersOf(uid);
        // The last entry in the server's list is taken as the order just placed.
        return list.get(list.size() - 1);
    }

    private static RecyclerView list(OrderActivity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.vp);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler);
    }

    private static String badge(OrderActivity orders, int tab) {
        ViewGroup cell = (ViewGroup) ((ViewGroup) ((ViewGroup) orders.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(tab);
        for (int i = 0; i < cell.getChildCount(); i++) {
            View v = cell.getChildAt(i);
            // The first visible MsgView's text is returned, or null when the cell shows no badge.
            if (v instanceof MsgView && v.getVisibility() == View.VISIBLE) return ((MsgView) v).getText().toString();
        }
        return null;
    }

    private static RecyclerView laidOut(View view) {
        RecyclerView r = (RecyclerView) view;
        shadowOf(Looper.getMainLooper()).idle();
        // The width is fixed at 1080 and the height capped at 10000, so every row of these short
        // lists is laid out and can be reached by getChildAt.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        r.layout(0, 0, 1080, r.getMeasuredHeight());
        return r;
    }

    /** The list's rows laid out, not counting its empty view. */
    private static int rows(RecyclerView r) {
        laidOut(r);
        // A BaseQuickAdapter with no data shows its empty view as its only child, and that case
        // counts as zero rows.
        boolean empty = r.getAdapter() instanceof BaseQuickAdapter && r.getChildCount() == 1
                && r.getChildAt(0) == ((BaseQuickAdapter<?, ?>) r.getAdapter()).getEmptyView();
        return empty ? 0 : r.getChildCount();
    }

    private static String rowText(RecyclerView r, int row, int id) {
        return ((TextView) r.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The text of the toast shown last (utilcode's toast view keeps it in android:id/message). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // This returns null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(View view) {
        view.performClick();
        // The looper is drained so that work posted by the click, such as dialogs and started
        // screens, is done before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the dialog shown last. */
    private static void tap(int id) {
        press(ShadowDialog.getLatestDialog().findViewById(id));
    }

    private static String money(double v) {
        // The root locale keeps the decimal point a dot, so 40.5 becomes 40.50, matching the app's
        // price texts.
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
