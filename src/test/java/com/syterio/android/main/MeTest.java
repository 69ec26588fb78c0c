/*
 * Robolectric tests of the me tab (tab index 2) against the in-process test `server`. They cover
 * profile rows that appear or hide by company flags and user type, the balance history and its
 * type and date filter, the take-meal code dialog, the complaint and rating forms, and the points
 * mall page. The code dialog is checked by flipping the code's state through
 * `server.verifyDiningcode` or `server.failDiningcode` and then advancing the main looper in
 * 3-second steps. Helpers open the tab, lay lists out so rows can be read and tapped, and drive
 * the filter panel. Stored results are read back from `server.state()`.
 */
package com.syterio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syterio.android.business.controls.view.LonelyCommonTabLayout;
import com.syterio.android.host.AppTest;
import com.syterio.android.main.activity.AppraiseActivity;
import com.syterio.android.main.activity.BalanceActivity;
import com.syterio.android.main.activity.MainActivity;
import com.syterio.android.main.activity.ReportActivity;
import com.syterio.android.main.activity.TakeMealActivity;
import com.syterio.android.main.activity.WebViewActivity;
import com.syterio.android.main.controls.dialog.CodeDialog;
import com.syterio.android.server.State;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Tab "我的信息": J29 profile, J30 balance history, J31 take-meal code, J32 complaint, J33 ratings, J34 points mall. */
public class MeTest extends AppTest {

    /**
     * Id of the text view in the business module's message dialog, matched by `dialogShows`.
     */
    private static final int MSG = com.syterio.android.business.R.id.tvMsg;

    @Test
    public void profileShowsTheUserTheBalanceAndTheRowsTheCompanyAllows() throws Exception {
        MainActivity main = me("13800000001");
        // `Locale.ROOT` keeps a dot as the decimal separator whatever the default locale; a
        // balance of 123.5 reads "剩余123.50元".
        String balance = String.format(Locale.ROOT, "剩余%.2f元", server.state().balance(10001, 1));
        waitFor(() -> "张伟".equals(text(main, R.id.tvName)) && balance.equals(right(main, R.id.rivBalance))
                && shown(main, R.id.llManager));
        assertEquals("手机:13800000001", text(main, R.id.tvPhone));
        assertEquals("邮箱:zhangwei@xingchen.example", text(main, R.id.tvEmail));
        assertTrue(shown(main, R.id.rivPoints) && shown(main, R.id.rivGetMeal) && shown(main, R.id.rivOrderReview));

        // Every answer the tab asked for is in before the company changes: a late one would show the old rows again.
        settle();
        // Held so that the server reads the changed flags all together, never half of them.
        synchronized (server) {
            State.Company company = server.state().company(1);
            company.showMall = 0;
            company.showDiningcode = 0;
            company.audit = false;
            for (State.Member m : server.state().user(10001).members) {
                // Every membership of the user becomes a plain member, type 1, so the manager
                // block should hide.
                m.userType = 1;
            }
        }
        // Switching away and back makes tab 2 ask for the profile again, which brings in the new
        // flags.
        tab(main, 0);
        tab(main, 2);
        waitFor(() -> !shown(main, R.id.llManager) && !shown(main, R.id.rivPoints) && !shown(main, R.id.rivGetMeal)
                && !shown(main, R.id.rivOrderReview));
    }

    @Test
    public void balanceHistoryListsTheCompanyRecordsAndFiltersByType() throws Exception {
        BalanceActivity balance = balance();
        assertEquals("星辰科技有限公司", text(balance, R.id.tvName));
        // Position 4 is the fifth and last of the five records.
        assertEquals("+ ¥ 200.0", rowText(balance.findViewById(R.id.recycler), 4, R.id.tvPrice));

        // Today minus 6 days through today is a seven-day range that holds one subsidy record.
        filter(balance, "补贴发放", LocalDate.now().minusDays(6), LocalDate.now());
        waitFor(() -> rows(balance) == 1);
        assertEquals("补贴发放", rowText(balance.findViewById(R.id.recycler), 0, R.id.tvType));
    }

    @Test
    public void balanceFilterSendsTheDateRange() throws Exception {
        BalanceActivity balance = balance();
        // Ending two days ago leaves two records, so the end date must reach the server and not be
        // dropped.
        filter(balance, "全部类型", LocalDate.now().minusDays(6), LocalDate.now().minusDays(2));
        waitFor(() -> rows(balance) == 2);
        RecyclerView list = balance.findViewById(R.id.recycler);
        assertEquals("线上订餐", rowText(list, 0, R.id.tvType));
        assertEquals("- ¥ 19.0", rowText(list, 0, R.id.tvPrice));
        assertEquals("补贴发放", rowText(list, 1, R.id.tvType));
    }

    @Test
    public void takeMealCodeIsVerifiedByTheCanteen() throws Exception {
        TakeMealActivity take = showCode();
        // The dialog draws a bar code for the current code.
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgBarCode)).getDrawable());
        // Marks the code as used on the server; the app learns of it only on its next poll.
        assertTrue(server.verifyDiningcode(take.getCurrentCode()));
        poll(() -> dialogShows(MSG, "验证成功"));
        // Status 2 is the one the list later shows as collected.
        assertEquals(2, server.state().orderByDiningcode(take.getCurrentCode()).status);
    }

    @Test
    public void takeMealPollingWaitsWhilePendingAndShowsAFailure() throws Exception {
        TakeMealActivity take = showCode();
        Dialog code = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) {
            // Each 3-second step lets one poll fire. The sleep gives its background answer time to
            // arrive before the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(100);
        }
        // While the code is still pending, the dialog stays up after three polls.
        assertTrue(code.isShowing());
        assertTrue(server.failDiningcode(take.getCurrentCode(), "该订单已在其他窗口取餐"));
        poll(() -> dialogShows(MSG, "该订单已在其他窗口取餐"));
        // The failure message replaces the code dialog.
        assertTrue(!code.isShowing());
    }

    @Test
    public void aCollectedMealOffersNoCodeOnceTheListReloads() throws Exception {
        TakeMealActivity take = showCode();
        assertTrue(server.verifyDiningcode(take.getCurrentCode()));
        poll(() -> dialogShows(MSG, "验证成功"));
        // Confirming the success message reloads the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        RecyclerView list = take.findViewById(R.id.recycler);
        waitFor(() -> "已取餐".equals(rowText(list, 1, R.id.tvStatus)));
        Dialog last = ShadowDialog.getLatestDialog();
        // Neither the already collected order nor the newly collected one opens a dialog, so the
        // latest dialog stays the one seen before the taps.
        row(list, 0).findViewById(R.id.tvStatus).performClick();
        row(list, 1).findViewById(R.id.tvStatus).performClick();
        settle();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDoubleTapShowsOneCodeThatIsPolledOnce() throws Exception {
        TakeMealActivity take = takeMeal();
        View button = row(take.findViewById(R.id.recycler), 1).findViewById(R.id.tvStatus);
        // The second tap comes before any answer, and still only one code dialog is showing.
        button.performClick();
        button.performClick();
        settle();
        assertEquals(1, codesShowing());
        assertTrue(server.verifyDiningcode(take.getCurrentCode()));
        poll(() -> dialogShows(MSG, "验证成功"));
        // One verification closes the single dialog, leaving no code dialog showing.
        assertEquals(0, codesShowing());
    }

    @Test
    public void complaintNeedsTitleAndContentThenIsSent() throws Exception {
        MainActivity main = me("13800000001");
        click(main, R.id.rivReport);
        ReportActivity report = startNext(ReportActivity.class);
        // With both fields empty, the title is checked first.
        click(report, R.id.tvSubmit);
        assertTrue(dialogShows(MSG, "请填写标题"));
        closeDialog();
        ((EditText) report.findViewById(R.id.edtTitle)).setText("午餐排队太久");
        ((EditText) report.findViewById(R.id.edtContent)).setText("   ");
        click(report, R.id.tvSubmit);
        assertTrue(dialogShows(MSG, "请填写投诉建议内容"));
        closeDialog();
        // Refused submits store nothing.
        assertTrue(server.state().comments.isEmpty());

        ((EditText) report.findViewById(R.id.edtContent)).setText("希望高峰期多开一个窗口");
        click(report, R.id.tvSubmit);
        // The screen closes once the server has accepted the complaint.
        waitFor(report::isFinishing);
        State.Comment comment = server.state().comments.get(0);
        assertEquals("午餐排队太久 希望高峰期多开一个窗口 1",
                comment.title + " " + comment.content + " " + comment.companyId);
    }

    @Test
    public void canteenRatingsAreStored() throws Exception {
        MainActivity main = me("13800000001");
        click(main, R.id.rivAppraise);
        AppraiseActivity appraise = startNext(AppraiseActivity.class);
        RecyclerView list = appraise.findViewById(R.id.recycler);
        // Three canteens are listed, and a submit with nothing filled in is refused.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        click(appraise, R.id.tvSubmit);
        assertTrue(dialogShows(MSG, "请填写餐厅评价"));
        closeDialog();

        // Child 3 of `rb1` is the fourth star, giving quality 4. Child 4 of `rb3` gives service 5.
        // `prescription` is left untouched and stays 0.
        View first = row(list, 0);
        ((ViewGroup) first.findViewById(R.id.rb1)).getChildAt(3).performClick();
        ((ViewGroup) first.findViewById(R.id.rb3)).getChildAt(4).performClick();
        ((EditText) first.findViewById(R.id.edt_input)).setText("菜量足，味道好");
        assertEquals("赞", ((TextView) first.findViewById(R.id.tvTip1)).getText().toString());
        click(appraise, R.id.tvSubmit);
        waitFor(() -> dialogShows(MSG, "评价成功"));
        // Ratings are keyed by user id, company id and canteen id joined with slashes; 101 is the
        // first row's canteen.
        State.Appraise stored = server.state().appraisals.get("10001/1/101");
        assertEquals("4 0 5 菜量足，味道好", stored.quality + " " + stored.prescription + " " + stored.service + " " + stored.content);
    }

    @Test
    public void aCommentStaysWithItsCanteenWhenTheListReusesRows() throws Exception {
        MainActivity main = me("13800000001");
        click(main, R.id.rivAppraise);
        AppraiseActivity appraise = startNext(AppraiseActivity.class);
        RecyclerView list = appraise.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // One row fits on the screen and rows scrolled away are reused at once, as in a longer list.
        list.setItemViewCacheSize(0);
        // Height of one row, taken from the full layout inside `row`.
        int height = row(list, 0).getHeight();
        // Shrinks the list to exactly one row, so rows that leave the screen are recycled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        // Two one-row scrolls bring position 2 on screen, after the views of positions 0 and 1
        // have been reused.
        list.scrollBy(0, height);
        list.scrollBy(0, height);
        ((EditText) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.edt_input)).setText("沙拉新鲜");
        click(appraise, R.id.tvSubmit);
        waitFor(() -> dialogShows(MSG, "评价成功"));
        java.util.Map<String, State.Appraise> stored = server.state().appraisals;
        // Only the third canteen gets the text, and the first two stay empty.
        assertEquals("[, , 沙拉新鲜]", java.util.Arrays.asList(stored.get("10001/1/101").content,
                stored.get("10001/1/102").content, stored.get("10001/1/103").content).toString());
    }

    @Test
    public void pointsMallOpensThePageTheServerGives() throws Exception {
        MainActivity main = me("13800000001");
        click(main, R.id.rivPoints);
        WebViewActivity mall = startNext(WebViewActivity.class);
        android.webkit.WebView web = mall.findViewById(R.id.webView);
        // The page address comes from a server answer, so the test waits for it to load.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "h5/mall?uid=10001", url);
        // The page is fetched straight from the test server to check that it serves the user's
        // points.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("张伟 的积分: 1260"));
        }
    }

    // ---- helpers

    /** Logs in and shows tab 2 once the profile has arrived. */
    static MainActivity me(String account) throws Exception {
        // Logs in with the fixture password.
        MainActivity main = loginAs(account, "123456");
        tab(main, 2);
        // The name field fills only once the profile answer has arrived.
        waitFor(() -> !text(main, R.id.tvName).isEmpty());
        return main;
    }

    /**
     * The tab strip is the tab layout's first child, and child i of the strip is tab i. Idling
     * applies the switch.
     */
    static void tab(MainActivity main, int i) {
        ((ViewGroup) ((LonelyCommonTabLayout) main.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(android.app.Activity a, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String right(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id).findViewById(R.id.tvRight)).getText().toString();
    }

    /** Row i of a list, bound by a layout pass as tall as the list needs. */
    static View row(View list, int i) {
        // Unlike the manager tests' helper, this one does not idle the looper, so it binds
        // whatever the adapter holds right now. 6000 px is tall enough for every row of these
        // lists.
        RecyclerView recycler = (RecyclerView) list;
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 6000);
        return recycler.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String rowText(View list, int i, int id) {
        // Callers must pass the id of a TextView, or the cast fails.
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private BalanceActivity balance() throws Exception {
        MainActivity main = me("13800000001");
        click(main, R.id.rivBalance);
        BalanceActivity balance = startNext(BalanceActivity.class);
        RecyclerView types = balance.findViewById(R.id.balanceView).findViewById(R.id.recycler);
        // Waits for both the five records and the filter's type list, because `filter` picks a
        // type from that list.
        waitFor(() -> rows(balance) == 5 && types.getAdapter().getItemCount() > 0);
        return balance;
    }

    private static int rows(BalanceActivity balance) {
        RecyclerView list = balance.findViewById(R.id.recycler);
        // When row 0 has no `tvType` the list is showing its empty view, so the adapter's count is
        // not a record count.
        return row(list, 0).findViewById(R.id.tvType) == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the filter panel from the title bar, picks a type and both dates, and confirms. */
    private static void filter(BalanceActivity balance, String type, LocalDate from, LocalDate to) {
        // The title bar is read by reflection through its field name.
        Object titleBar = ReflectionHelpers.getField(balance, "mTitleBarView");
        ((View) ReflectionHelpers.getField(titleBar, "rightLayout")).performClick();
        RecyclerView types = balance.findViewById(R.id.balanceView).findViewById(R.id.recycler);
        // Every row whose text matches the type is tapped, and each `row` call lays the list out
        // again.
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            if (type.equals(((TextView) row(types, i).findViewById(R.id.tv)).getText().toString())) {
                row(types, i).performClick();
            }
        }
        // The start and end pickers are fragments tagged "1" and "2".
        pickDate(balance, R.id.tvTimeStart, "1", from);
        pickDate(balance, R.id.tvTimeEnd, "2", to);
        click(balance, R.id.tvOk);
    }

    private static void pickDate(BalanceActivity balance, int field, String tag, LocalDate day) {
        click(balance, field);
        Fragment picker = balance.getSupportFragmentManager().findFragmentByTag(tag);
        ViewGroup root = (ViewGroup) picker.getView();
        ((NumberPicker) root.findViewWithTag("year")).setValue(day.getYear());
        ((NumberPicker) root.findViewWithTag("month")).setValue(day.getMonthValue());
        ((NumberPicker) root.findViewWithTag("day")).setValue(day.getDayOfMonth());
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        // Idling applies the chosen date to the field.
        shadowOf(Looper.getMainLooper()).idle();
        // `LocalDate.toString` gives the ISO form, such as 2024-03-05, which the field must match.
        assertEquals(day.toString(), text(balance, field));
    }

    /** Opens today's take-meal codes. */
    private TakeMealActivity takeMeal() throws Exception {
        MainActivity main = me("13800000001");
        click(main, R.id.rivGetMeal);
        TakeMealActivity take = startNext(TakeMealActivity.class);
        // Today's orders for this user number two: one collected and one with a code.
        waitFor(() -> take.getEntities().size() == 2);
        return take;
    }

    private static int codesShowing() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // `getShownDialogs` also keeps dialogs that have been dismissed, so only those still
            // showing are counted.
            if (d instanceof CodeDialog && d.isShowing()) n++;
        }
        return n;
    }

    /** Opens today's take-meal codes and taps the lunch order's code button. */
    private TakeMealActivity showCode() throws Exception {
        TakeMealActivity take = takeMeal();
        RecyclerView list = take.findViewById(R.id.recycler);
        // Position 0 is already collected; position 1 is the lunch order that still offers a code
        // button.
        assertEquals("已取餐", rowText(list, 0, R.id.tvStatus));
        assertEquals("取餐码", rowText(list, 1, R.id.tvStatus));
        row(list, 1).findViewById(R.id.tvStatus).performClick();
        // The dialog can appear before its code is fetched, so both are awaited.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CodeDialog && !take.getCurrentCode().isEmpty());
        return take;
    }

    /** Closes the message dialog (the app shows no second one while one is up). */
    static void closeDialog() {
        // Dismissing the latest dialog and then idling lets the next submit show a new one.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the 3-second polling run until the condition holds. */
    private static void poll(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            // Each check first moves the main looper's clock 3 seconds, so one poll runs before
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return condition.getAsBoolean();
        });
    }
}
