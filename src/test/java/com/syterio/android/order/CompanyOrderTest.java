/*
 * Walks a company manager through the online-order, in-store-order and review screens against the
 * running server. Each step is checked both in the views and in the server's State afterwards.
 * Several tests first seed extra orders under the server lock. loadMoreOffline then makes one page
 * load fail with the server stopped, and loadMore retries it, showing that the failed page is
 * fetched again and not skipped. copy and offline build the seeded records. copy, loadMore and
 * loadMoreOffline are also reused by OrderTest. ManagerTest's helpers open the manager rows and
 * read row texts.
 */
package com.syterio.android.order;

import static com.syterio.android.main.ManagerTest.openManagerRow;
import static com.syterio.android.main.ManagerTest.row;
import static com.syterio.android.main.ManagerTest.search;
import static com.syterio.android.main.ManagerTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.syterio.android.host.AppTest;
import com.syterio.android.order.activity.OrderBusinessInActivity;
import com.syterio.android.order.activity.OrderBusinessInDetailActivity;
import com.syterio.android.order.activity.OrderBusinessInSearchActivity;
import com.syterio.android.order.activity.OrderEnterpriseActivity;
import com.syterio.android.order.activity.OrderEnterpriseDetailActivity;
import com.syterio.android.order.activity.OrderEnterpriseSearchActivity;
import com.syterio.android.order.activity.OrderReviewActivity;
import com.syterio.android.order.activity.OrderReviewListActivity;
import com.syterio.android.order.activity.OrderReviewSearchActivity;
import com.syterio.android.server.StandInServer;
import com.syterio.android.server.State;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Company manager's orders: J42 online orders, J43 in-store orders, J44 order review. */
public class CompanyOrderTest extends AppTest {

    /**
     * This is the dialog message id, which belongs to the business module's resources, not this
     * module's.
     */
    private static final int MSG = com.syterio.android.business.R.id.tvMsg;

    /** Picks an entry of a filter panel of a company order detail screen. */
    private static void filter(Activity detail, int tab, int panel, int entry) {
        // Tapping the tab opens its panel. The entry index counts rows in that panel's own
        // recycler, not in the order list.
        click(detail, tab);
        row(detail.findViewById(panel).findViewById(R.id.recycler), entry).performClick();
    }

    /** Scrolls the list from its top to its end, which loads its next page, and waits until that load has ended and its answer is shown. */
    static void loadMore(View list) throws InterruptedException {
        // The list's parent is the refresh layout, whose private mState field tracks the load
        // indicator.
        View layout = (View) list.getParent();
        shadowOf(Looper.getMainLooper()).idle();
        // The layout gets a fixed 1080 by 300 size so the list has a bounded viewport. Without a
        // real layout pass, scrolling could not reach the end of the list and start a load.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 300);
        // The list is scrolled far up and then far down, and it is reaching the end that starts
        // the next page.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // State 4 is read as loading and 0 as idle. The first assertion fails the test if the
        // scroll did not start a load.
        assertEquals("loading", 4, (int) ReflectionHelpers.<Integer>getField(layout, "mState"));
        waitFor(() -> ReflectionHelpers.<Integer>getField(layout, "mState") == 0);
        // Some screens end the indicator when the request starts, not when it is answered.
        settle();
    }

    /** As loadMore, with the server out of reach (a network error); returns the server back up with its state. */
    static StandInServer loadMoreOffline(StandInServer server, View list) throws InterruptedException {
        settle();
        // The State object is kept before the stop so that seeded and changed data outlive the
        // restart.
        State state = server.state();
        StandInServer.stop();
        loadMore(list);
        StandInServer back = StandInServer.start();
        // The saved state is written into the new server's private state field, replacing the
        // fresh one it started with.
        ReflectionHelpers.setField(back, "state", state);
        // Callers must reassign their server field to this instance, because the old one has been
        // stopped.
        return back;
    }

    /** A paid copy of the order, on that day (from today), numbered i. */
    static State.Order copy(State.Order o, int day, int i) {
        State.Order c = new State.Order();
        // The day is negated to build the ids, so day -3 with i 5 gives orderId T3-5 and number
        // DDT3-5, unique for each day and index pair.
        c.orderId = "T" + -day + "-" + i;
        c.number = "DDT" + -day + "-" + i;
        c.uid = o.uid;
        c.companyId = o.companyId;
        c.date = java.time.LocalDate.now().plusDays(day).toString();
        c.section = o.section;
        // Status 14 is the value the order tests treat as paid.
        c.status = 14;
        c.lines = o.lines;
        c.units = o.units;
        c.total = o.total;
        // Each copy is created one more minute before the seed, so copies sort newest first by i:
        // i 0 is 1 minute older than the seed and i 19 is 20 minutes older.
        c.created = o.created - (i + 1) * 60_000L;
        return c;
    }

    /** An in-store order of 张伟 at the first outlet, on that day (from today), numbered i. */
    private static State.OfflineOrder offline(int day, int i) {
        State.OfflineOrder o = new State.OfflineOrder();
        o.number = "DST" + -day + "-" + i;
        // These fixed ids put each order under the user, company and outlet that the in-store
        // tests search and list.
        o.uid = 10001;
        o.companyId = 1;
        o.businessId = 201;
        o.date = java.time.LocalDate.now().plusDays(day).toString();
        o.section = 2;
        o.amount = 10;
        // Orders are shifted by whole days from now and pulled back one minute per i, so orders on
        // the same day still have distinct times. Day -3 with i 2 comes out as three days minus
        // two minutes before now.
        o.created = System.currentTimeMillis() + day * 86_400_000L - i * 60_000L;
        return o;
    }

    /**
     * Looks up the server's order for that user, day (relative to today) and meal section. If no
     * order matches, the test fails.
     */
    private State.Order order(int uid, int day, int section) {
        String date = java.time.LocalDate.now().plusDays(day).toString();
        for (State.Order o : server.state().orders) {
            if (o.uid == uid && o.date.equals(date) && o.section == section) return o;
        }
        throw new AssertionError("no order");
    }

    @Test
    public void onlineOrdersAreFilteredSearchedAndCancelled() throws Exception {
        openManagerRow(R.id.rivOrderEnterprise);
        OrderEnterpriseActivity days = startNext(OrderEnterpriseActivity.class);
        View dayList = days.findViewById(R.id.recycler);
        // The days list shows four rows, and row 1 reports four orders on its right side.
        waitFor(() -> texts(dayList, R.id.tvLeft).size() == 4);
        assertEquals("订单数:4", texts(dayList, R.id.tvRight).get(1));
        row(dayList, 1).performClick();

        OrderEnterpriseDetailActivity detail = startNext(OrderEnterpriseDetailActivity.class);
        View list = detail.findViewById(R.id.recycler);
        waitFor(() -> texts(list, R.id.tvName).size() == 4);
        // The filter bar's count sums the units over that day's listed orders.
        assertEquals("9份", text(detail, R.id.tvFilterNum));

        detail.mTitleBarView.rightLayout.performClick();
        OrderEnterpriseSearchActivity search = startNext(OrderEnterpriseSearchActivity.class);
        search(search, "李娜");
        waitFor(() -> texts(search.findViewById(R.id.recycler), R.id.tvName).equals(List.of("李娜")));

        // Entry 3 of the meal-type panel narrows the day to a single order and changes the section
        // label along with it.
        filter(detail, R.id.llMealType, R.id.filterMealType, 3);
        waitFor(() -> texts(list, R.id.tvName).equals(List.of("刘洋")));
        assertEquals("晚餐", text(detail, R.id.tvInitMealSection));
        // The row's status view carries the cancel action. Idling the looper lets its confirm
        // dialog appear before confirmDialog answers it.
        row(list, 0).findViewById(R.id.tvStatus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmDialog();
        waitFor(() -> texts(list, R.id.tvName).isEmpty());
        // On the server the cancelled order ends with status 4, the same value a rejected order
        // gets in the review test.
        assertEquals(4, order(10006, 1, 4).status);
    }

    @Test
    public void onlineOrderPagesAreNotSkippedAfterAFailedLoadMore() throws Exception {
        // The server does not answer requests while its lock is held here, so the lists are never
        // served a half-seeded state.
        synchronized (server) {
            State.Order seed = order(10001, 0, 2);
            // The seed's four days, plus day -3, plus the fifteen days from -4 to -18, make twenty
            // day rows. That is a first page of 15 and a second page of 5.
            for (int i = 0; i < 20; i++) server.state().orders.add(copy(seed, -3, i));
            for (int day = -4; day >= -18; day--) server.state().orders.add(copy(seed, day, 0));
        }
        openManagerRow(R.id.rivOrderEnterprise);
        OrderEnterpriseActivity days = startNext(OrderEnterpriseActivity.class);
        View dayList = days.findViewById(R.id.recycler);
        waitFor(() -> texts(dayList, R.id.tvLeft).size() == 15);
        // The failed load leaves the list at 15 rows, so the retry must bring exactly the missing
        // five. A page counter advanced on failure would show here as a count other than 20.
        server = loadMoreOffline(server, dayList);
        loadMore(dayList);
        assertEquals(20, texts(dayList, R.id.tvLeft).size());
        // Three days ago, after the seed's four days.
        row(dayList, 4).performClick();

        OrderEnterpriseDetailActivity detail = startNext(OrderEnterpriseDetailActivity.class);
        View list = detail.findViewById(R.id.recycler);
        // Day -3 again fills a first page of 15, and the same fail-then-retry sequence is repeated
        // on the detail list and then on the search list.
        waitFor(() -> texts(list, R.id.tvName).size() == 15);
        server = loadMoreOffline(server, list);
        loadMore(list);
        assertEquals(20, texts(list, R.id.tvName).size());

        detail.mTitleBarView.rightLayout.performClick();
        OrderEnterpriseSearchActivity search = startNext(OrderEnterpriseSearchActivity.class);
        View found = search.findViewById(R.id.recycler);
        search(search, "张伟");
        waitFor(() -> texts(found, R.id.tvName).size() == 15);
        server = loadMoreOffline(server, found);
        loadMore(found);
        assertEquals(20, texts(found, R.id.tvName).size());
    }

    @Test
    public void inStoreOrdersAreFilteredAndSearched() throws Exception {
        openManagerRow(R.id.rivOrderBusinessIn);
        OrderBusinessInActivity days = startNext(OrderBusinessInActivity.class);
        View dayList = days.findViewById(R.id.recycler);
        waitFor(() -> texts(dayList, R.id.tvLeft).size() == 2);
        row(dayList, 0).performClick();

        OrderBusinessInDetailActivity detail = startNext(OrderBusinessInDetailActivity.class);
        View list = detail.findViewById(R.id.recycler);
        waitFor(() -> texts(list, R.id.tvName).size() == 3);
        // The price in the filter bar sums the amounts of the day's three in-store orders.
        assertEquals("¥40.50", text(detail, R.id.tvFilterPrice));

        detail.mTitleBarView.rightLayout.performClick();
        OrderBusinessInSearchActivity search = startNext(OrderBusinessInSearchActivity.class);
        search(search, "张伟");
        waitFor(() -> texts(search.findViewById(R.id.recycler), R.id.tvName).size() == 2);

        // Entry 1 of the meal-type panel leaves one order, entry 0 brings all three back, and
        // entry 1 of the department panel then leaves a different single order.
        filter(detail, R.id.llMealType, R.id.filterMealType, 1);
        waitFor(() -> texts(list, R.id.tvName).equals(List.of("张伟")));
        assertEquals("星辰咖啡", texts(list, R.id.tvAddress).get(0));
        filter(detail, R.id.llMealType, R.id.filterMealType, 0);
        waitFor(() -> texts(list, R.id.tvName).size() == 3);
        filter(detail, R.id.llDepartment, R.id.filterDepartment, 1);
        waitFor(() -> texts(list, R.id.tvName).equals(List.of("赵敏")));
    }

    @Test
    public void inStoreOrderPagesAreNotSkippedAfterAFailedLoadMore() throws Exception {
        synchronized (server) {
            // Twenty in-store orders on day -3 plus one on each of the seventeen days from -4 to
            // -20 give twenty day rows together with the seed's two days. That is again a first
            // page of 15 and a second page of 5.
            for (int i = 0; i < 20; i++) server.state().offlineOrders.add(offline(-3, i));
            for (int day = -4; day >= -20; day--) server.state().offlineOrders.add(offline(day, 0));
        }
        openManagerRow(R.id.rivOrderBusinessIn);
        OrderBusinessInActivity days = startNext(OrderBusinessInActivity.class);
        View dayList = days.findViewById(R.id.recycler);
        waitFor(() -> texts(dayList, R.id.tvLeft).size() == 15);
        server = loadMoreOffline(server, dayList);
        loadMore(dayList);
        assertEquals(20, texts(dayList, R.id.tvLeft).size());
        // Three days ago, after the seed's two days.
        row(dayList, 2).performClick();

        OrderBusinessInDetailActivity detail = startNext(OrderBusinessInDetailActivity.class);
        View list = detail.findViewById(R.id.recycler);
        waitFor(() -> texts(list, R.id.tvName).size() == 15);
        server = loadMoreOffline(server, list);
        loadMore(list);
        assertEquals(20, texts(list, R.id.tvName).size());

        detail.mTitleBarView.rightLayout.performClick();
        OrderBusinessInSearchActivity search = startNext(OrderBusinessInSearchActivity.class);
        View found = search.findViewById(R.id.recycler);
        search(search, "张伟");
        waitFor(() -> texts(found, R.id.tvName).size() == 15);
        server = loadMoreOffline(server, found);
        loadMore(found);
        assertEquals(20, texts(found, R.id.tvName).size());
    }

    @Test
    public void approvingAndRejectingMovesOrdersBetweenTheTabs() throws Exception {
        openManagerRow(R.id.rivOrderReview);
        OrderReviewListActivity groups = startNext(OrderReviewListActivity.class);
        View groupList = groups.findViewById(R.id.recycler);
        // The list shows six review groups, and row 1 reports three orders awaiting review, which
        // the pending tab then lists.
        waitFor(() -> texts(groupList, R.id.tvLeft).size() == 6);
        assertEquals("剩余3张订单审核", texts(groupList, R.id.tvRight).get(1));
        row(groupList, 1).performClick();

        OrderReviewActivity review = startNext(OrderReviewActivity.class);
        ViewPager pager = review.findViewById(R.id.vp);
        View pending = review.getFragments().get(0).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(pending, R.id.tvName).equals(Arrays.asList("张伟", "赵敏", "李娜")));

        row(pending, 0).findViewById(R.id.tvAgree).performClick();
        waitFor(() -> texts(pending, R.id.tvName).equals(Arrays.asList("赵敏", "李娜")));
        // Approval sets auditStatus to 2 and removes the order from the pending tab.
        assertEquals(2, order(10001, 1, 2).auditStatus);

        row(pending, 0).findViewById(R.id.tvReject).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // With reason row 3 chosen, OK is refused until text is typed in. The prompt dialog is
        // dismissed so that the reasons dialog can take the text.
        row(reasons.findViewById(R.id.recycler), 3).performClick();
        reasons.findViewById(R.id.tvOk).performClick();
        assertTrue(dialogShows(MSG, "请输入原因"));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) reasons.findViewById(R.id.edtContent)).setText("超出预算");
        reasons.findViewById(R.id.tvOk).performClick();
        waitFor(() -> texts(pending, R.id.tvName).equals(List.of("李娜")));
        State.Order rejected = order(10004, 1, 2);
        // Rejection sets auditStatus to 3, stores the typed reason and also moves the order's
        // status to 4.
        assertEquals(3, rejected.auditStatus);
        assertEquals("超出预算", rejected.refuseReason);
        assertEquals(4, rejected.status);

        // Tab 1 lists the approved order and tab 2 lists the rejected one, each reached by
        // switching the pager.
        pager.setCurrentItem(1);
        waitFor(() -> texts(review.getFragments().get(1).getView().findViewById(R.id.recycler), R.id.tvName).equals(List.of("张伟")));
        pager.setCurrentItem(2);
        waitFor(() -> texts(review.getFragments().get(2).getView().findViewById(R.id.recycler), R.id.tvName).equals(List.of("赵敏")));

        review.mTitleBarView.rightLayout.performClick();
        OrderReviewSearchActivity search = startNext(OrderReviewSearchActivity.class);
        // Searching by a single character is enough to match the rejected order's name.
        search(search, "赵");
        waitFor(() -> texts(search.findViewById(R.id.recycler), R.id.tvName).equals(List.of("赵敏")));
    }

    @Test
    public void rejectReasonIsTheRowChosenLast() throws Exception {
        openManagerRow(R.id.rivOrderReview);
        OrderReviewListActivity groups = startNext(OrderReviewListActivity.class);
        View groupList = groups.findViewById(R.id.recycler);
        waitFor(() -> texts(groupList, R.id.tvLeft).size() == 6);
        row(groupList, 1).performClick();
        OrderReviewActivity review = startNext(OrderReviewActivity.class);
        View pending = review.getFragments().get(0).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(pending, R.id.tvName).equals(Arrays.asList("张伟", "赵敏", "李娜")));

        row(pending, 0).findViewById(R.id.tvReject).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // Two rows are tapped in turn, and the reason sent is the second one's, row 1. No typed
        // text is needed for it.
        row(reasons.findViewById(R.id.recycler), 3).performClick();
        row(reasons.findViewById(R.id.recycler), 1).performClick();
        reasons.findViewById(R.id.tvOk).performClick();
        waitFor(() -> texts(pending, R.id.tvName).equals(Arrays.asList("赵敏", "李娜")));
        assertEquals(3, order(10001, 1, 2).auditStatus);
        assertEquals("今日无加班餐", order(10001, 1, 2).refuseReason);
    }
}
