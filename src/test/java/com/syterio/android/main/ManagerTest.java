/*
 * Robolectric tests that drive the company manager's screens against the in-process test `server`
 * and then read `server.state()` to check what the app sent. `openManagerRow` logs in as the
 * manager, opens tab 2 and taps a row of the manager block. The list helpers idle the main looper
 * and lay each RecyclerView out tall enough that every adapter position has a bound view holder,
 * so rows can be read or tapped directly. `synchronized (server)` blocks hold the server, so that
 * state can be changed or an answer delayed while the app waits.
 */
package com.syterio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.view.LonelyCommonTabLayout;
import com.syterio.android.host.AppTest;
import com.syterio.android.main.activity.ChoiceCompanyActivity;
import com.syterio.android.main.activity.MainActivity;
import com.syterio.android.main.activity.MealRecordActivity;
import com.syterio.android.main.activity.MealRecordDetailActivity;
import com.syterio.android.main.activity.MealRecordSearchActivity;
import com.syterio.android.main.activity.PersonnelAddActivity;
import com.syterio.android.main.activity.PersonnelEditActivity;
import com.syterio.android.main.activity.PersonnelManagerActivity;
import com.syterio.android.main.activity.PersonnelSearchActivity;
import com.syterio.android.main.controls.dialog.ChoiceMealSectionDialog;
import com.syterio.android.server.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Company manager, me tab: J39 employees, J40 add, J41 edit and reset, J45 take-meal records. Its
 * helpers serve the manager's order tests too.
 */
public class ManagerTest extends AppTest {

    /**
     * Id of the text view in the business module's message dialog, passed to `dialogShows` to
     * match the message a dialog shows.
     */
    private static final int MSG = com.syterio.android.business.R.id.tvMsg;

    /** Logs in the manager of company 1 and taps a row of the manager block of the me tab. */
    public static void openManagerRow(int row) throws Exception {
        // Logs in with the account of the manager of company 1.
        MainActivity main = loginAs("13800000001", "123456");
        ((ViewGroup) ((LonelyCommonTabLayout) main.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(2).performClick();
        // The manager block turns visible only after the profile answer arrives; tapping one of
        // its rows before that would hit a hidden view.
        waitFor(() -> main.findViewById(R.id.llManager).getVisibility() == View.VISIBLE);
        click(main, row);
    }

    /** Idles, then lays the list out and returns the row at that position. */
    public static View row(View list, int position) {
        // Idling first applies adapter updates that have been posted but not yet run, so the row
        // reflects the latest answer.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null for a position that has no bound holder, so asking past the adapter's count
        // throws a NullPointerException.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out tall enough for every row; no answer is delivered meanwhile. */
    private static RecyclerView laidOut(View list) {
        RecyclerView recycler = (RecyclerView) list;
        // Exact specs of 1080 by 30000 px make every row of these short lists fit. No looper idle
        // happens here, so answers queued on the main thread stay queued.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        // The layout pass is what creates and binds the view holders; measuring alone leaves the
        // holders unbound.
        recycler.layout(0, 0, 1080, 30000);
        return recycler;
    }

    /**
     * The text of that view in every row the list shows (none while it shows its empty view), read
     * as one picture: the looper is idled and the list laid out once, before the rows are counted.
     */
    public static List<String> texts(View list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = laidOut(list);
        List<String> texts = new ArrayList<>();
        // The count is read after the single layout pass, so every position below it has a holder
        // to query.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View view = recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            // A row without a view of that id, such as the empty view, adds nothing. An empty list
            // therefore yields an empty result rather than an exception.
            if (view != null) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** Drags the list's refresh layout up past the list's end, as a finger would: loads the next page. */
    private static void pullUp(Activity activity) {
        View layout = activity.findViewById(R.id.refreshLayout);
        // With all rows laid out inside 30000 px the list is already at its end and cannot scroll
        // further, so the refresh layout takes the drag.
        laidOut(activity.findViewById(R.id.recycler));
        // One timestamp serves as both down time and event time for all four events.
        long t = SystemClock.uptimeMillis();
        // The finger rises 100 px, then 500 px more, 600 px in all, and lifts at y 400. The same y
        // on the last move and on the lift means no extra travel on release.
        int[] ys = {1000, 900, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events go to the refresh layout, not the list, so its own touch handling sees the
            // whole gesture from down to up.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
        // Runs the page load that the release posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passing true submits the query as the keyboard's search key would, rather than only filling
     * the field.
     */
    public static void search(Activity activity, String query) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, true);
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void employeesAreListedAndSearched() throws Exception {
        openManagerRow(R.id.rivPersonnel);
        PersonnelManagerActivity manager = startNext(PersonnelManagerActivity.class);
        View list = manager.findViewById(R.id.recycler);
        // The seeded company has seven employees; waiting on the count lets the first answer
        // arrive.
        waitFor(() -> texts(list, R.id.tvName).size() == 7);
        assertEquals(Arrays.asList("张伟", "李娜", "王强", "赵敏", "刘洋", "孙丽", "周杰"), texts(list, R.id.tvName));
        // `tvNo` is hidden per row from that employee's data. Row 4 uses INVISIBLE, not GONE, so
        // the row keeps its space.
        assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.tvNo).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 4).findViewById(R.id.tvNo).getVisibility());

        click(manager, R.id.imgSearch);
        PersonnelSearchActivity search = startNext(PersonnelSearchActivity.class);
        // The search returns only the matching employee, and tapping that hit opens the edit
        // screen.
        search(search, "李娜");
        waitFor(() -> texts(search.findViewById(R.id.recycler), R.id.tvName).equals(List.of("李娜")));
        row(search.findViewById(R.id.recycler), 0).performClick();
        assertTrue(started(PersonnelEditActivity.class));
    }

    @Test
    public void employeeListShowsItsFirstPageAgainOnReturn() throws Exception {
        // Seeding while holding the server keeps the server from reading the account map halfway
        // through the additions.
        synchronized (server) {
            // 13 extra members of company 1, with uids 30001 to 30013, plus the seven seeded ones
            // make 20 employees.
            for (int i = 0; i < 13; i++) {
                State.Account a = new State.Account();
                a.uid = 30001 + i;
                a.name = "员工" + i;
                a.phone = String.valueOf(13700000010L + i);
                a.password = "123456";
                State.Member m = new State.Member();
                m.companyId = 1;
                a.members.add(m);
                server.state().accounts.put(a.uid, a);
            }
        }
        openManagerRow(R.id.rivPersonnel);
        // Built through a controller rather than `startNext`, so the test can pause and resume the
        // same activity later.
        ActivityController<PersonnelManagerActivity> manager = Robolectric.buildActivity(PersonnelManagerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        View list = manager.get().findViewById(R.id.recycler);
        // The first page shows 15 of the 20 employees.
        waitFor(() -> texts(list, R.id.tvName).size() == 15);
        List<String> first = texts(list, R.id.tvName);
        pullUp(manager.get());
        // The pull-up loads the last 5, bringing the list to 20.
        waitFor(() -> texts(list, R.id.tvName).size() == 20);

        // Pausing and resuming stands in for coming back to the screen. The list must drop the
        // second page and show the same first 15 names in the same order.
        manager.pause().resume();
        settle();
        assertEquals(first, texts(list, R.id.tvName));
    }

    @Test
    public void addedEmployeeIsListedAndCanLogIn() throws Exception {
        openManagerRow(R.id.rivPersonnel);
        ActivityController<PersonnelManagerActivity> manager = Robolectric.buildActivity(PersonnelManagerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Again built through a controller so that `resume` later reloads the list.
        click(manager.get(), R.id.imgAdd);
        PersonnelAddActivity add = startNext(PersonnelAddActivity.class);
        type(add, R.id.edtName, "钱进");
        type(add, R.id.edtPhone, "13900000011");
        type(add, R.id.edtDepartment, "财务部");
        ((CheckBox) add.findViewById(R.id.cbOrder)).setChecked(true);

        // Rows 0 and 2 of the meal dialog are cleared. The two meals left show as two names, and
        // the server stores their codes as 2 and 4. The codes are not positions; the edit test
        // shows three meals stored as 1,2,4.
        click(add, R.id.tvMeal);
        Dialog meals = ShadowDialog.getLatestDialog();
        ((CheckBox) row(meals.findViewById(R.id.recyclerView), 0).findViewById(R.id.check)).setChecked(false);
        ((CheckBox) row(meals.findViewById(R.id.recyclerView), 2).findViewById(R.id.check)).setChecked(false);
        meals.findViewById(R.id.complete).performClick();
        assertEquals("午餐,晚餐", text(add, R.id.tvMeal));

        click(add, R.id.llCompany);
        // Robolectric does not pass results between activities it builds separately. The picker is
        // built from the captured intent, and its result is handed back to the add screen by hand.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        ChoiceCompanyActivity choice = Robolectric.buildActivity(ChoiceCompanyActivity.class, pick.intent).setup().get();
        waitFor(() -> texts(choice.findViewById(R.id.recycler), R.id.txt).size() == 3);
        // Row 1 of the three companies is the one later stored as billing company 3.
        row(choice.findViewById(R.id.recycler), 1).performClick();
        assertTrue(choice.isFinishing());
        shadowOf(add).receiveResult(pick.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("星辰科技（武汉）分公司", text(add, R.id.tvCompany));
        // Choosing the new employee's company does not change the manager's own current company.
        assertEquals(1, UserCenter.getInstance().getCompanyId());

        click(add, R.id.tvSubmit);
        // `waitFor` is used because the success dialog appears only after the server answers.
        waitFor(() -> dialogShows(MSG, "添加成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // Confirming the success dialog closes the add screen.
        assertTrue(add.isFinishing());
        State.Account added = server.state().user("13900000011");
        State.Member member = added.member(1);
        assertEquals("钱进", added.name);
        assertEquals("财务部", member.department);
        assertEquals("2,4", member.meals);
        // `userStatus` follows the order checkbox: checked gives 1 here, unchecked gives 0 in the
        // edit test. `userType` is 1 for a plain member and 2 for a manager.
        assertEquals(3, member.billCompanyId);
        assertEquals(1, member.userType);
        assertEquals(1, member.userStatus);

        // Returning to the employee list reloads it, so the new name appears without a new screen.
        manager.pause().resume();
        waitFor(() -> texts(manager.get().findViewById(R.id.recycler), R.id.tvName).contains("钱进"));

        UserCenter.getInstance().clearLoginState();
        // The new account logs in with the default password that the reset test also checks.
        submitLogin("13900000011", "888888");
        // A token is issued only when the login succeeds on the server.
        waitFor(() -> !server.state().user("13900000011").token.isEmpty());
    }

    @Test
    public void addingRefusesMissingNameAndBadContacts() throws Exception {
        openManagerRow(R.id.rivPersonnel);
        PersonnelManagerActivity manager = startNext(PersonnelManagerActivity.class);
        click(manager, R.id.imgAdd);
        PersonnelAddActivity add = startNext(PersonnelAddActivity.class);
        // Counted before the failing submits, to prove that none of them created an account.
        int accounts = server.state().accounts.size();
        // Columns are name, phone, email and expected message. The order follows the checks: name
        // first, then that a phone or an email is present, then the phone format, then the email
        // format.
        String[][] cases = {
                {"", "13900000012", "", "请输入姓名"},
                {"钱进", "", "", "手机号或邮箱必须填写一个"},
                {"钱进", "2390000001", "", "请输入正确的手机号"},
                {"钱进", "", "qian@", "请输入正确的邮箱"},
        };
        for (String[] c : cases) {
            type(add, R.id.edtName, c[0]);
            type(add, R.id.edtPhone, c[1]);
            type(add, R.id.edtEmail, c[2]);
            click(add, R.id.tvSubmit);
            assertTrue(c[3], dialogShows(MSG, c[3]));
            // The app shows no second message dialog while one is up, so each one is closed and
            // the looper idled before the next submit.
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Name and phone stay from the last case: a name, no phone, and now a valid email.
        type(add, R.id.edtEmail, "qian@xingchen.example");
        click(add, R.id.tvSubmit);
        waitFor(() -> dialogShows(MSG, "添加成功"));
        assertEquals(accounts + 1, server.state().accounts.size());
        // An employee added with an email only is stored with an empty phone.
        assertEquals("", server.state().user("qian@xingchen.example").phone);
    }

    @Test
    public void employeeIsEditedAndTheirPasswordReset() throws Exception {
        openManagerRow(R.id.rivPersonnel);
        PersonnelManagerActivity manager = startNext(PersonnelManagerActivity.class);
        View list = manager.findViewById(R.id.recycler);
        waitFor(() -> texts(list, R.id.tvName).size() == 7);
        // Row 1 is the employee with uid 10002, read back from the server below.
        row(list, 1).performClick();
        PersonnelEditActivity edit = startNext(PersonnelEditActivity.class);
        // The form fills only after the employee's detail answer arrives.
        waitFor(() -> "李娜".equals(text(edit, R.id.edtName)));
        assertEquals("研发部", text(edit, R.id.edtDepartment));
        assertEquals("早餐,午餐,晚餐", text(edit, R.id.tvMeal));
        assertEquals("星辰科技有限公司", text(edit, R.id.tvAscription));
        assertTrue(((CheckBox) edit.findViewById(R.id.cbOrder)).isChecked());

        type(edit, R.id.edtDepartment, "测试部");
        ((CheckBox) edit.findViewById(R.id.cbOrder)).setChecked(false);
        ((CheckBox) edit.findViewById(R.id.cbManager)).setChecked(true);
        click(edit, R.id.tvSubmit);
        waitFor(() -> dialogShows(MSG, "修改成功"));
        ShadowDialog.getLatestDialog().dismiss();
        State.Member member = server.state().user(10002).member(1);
        assertEquals("测试部", member.department);
        // Clearing the order box gives status 0, and checking the manager box gives type 2.
        assertEquals(0, member.userStatus);
        assertEquals(2, member.userType);
        // The meal codes are unchanged by this edit.
        assertEquals("1,2,4", member.meals);

        // The reset asks for confirmation first; the server then sets the password to the default.
        click(edit, R.id.tvEditPwd);
        confirmDialog();
        waitFor(() -> dialogShows(MSG, "重置员工密码成功"));
        assertEquals("888888", server.state().user(10002).password);
    }

    @Test
    public void mealFieldTappedBeforeTheEmployeeArrivesWaitsForIt() throws Exception {
        openManagerRow(R.id.rivPersonnel);
        PersonnelManagerActivity manager = startNext(PersonnelManagerActivity.class);
        View list = manager.findViewById(R.id.recycler);
        waitFor(() -> texts(list, R.id.tvName).size() == 7);
        row(list, 1).performClick();
        PersonnelEditActivity edit;
        // The server answers nothing while this test holds it: the employee's detail is still on its way.
        synchronized (server) {
            edit = startNext(PersonnelEditActivity.class);
            click(edit, R.id.tvMeal);
            // With the detail still held back, tapping the meal field opens no meal dialog.
            assertTrue(!(ShadowDialog.getLatestDialog() instanceof ChoiceMealSectionDialog));
        }
        // Leaving the `synchronized` block lets the server answer, and the form fills.
        waitFor(() -> "李娜".equals(text(edit, R.id.edtName)));
        // Once the detail has arrived, the same tap opens the meal dialog and shows it.
        click(edit, R.id.tvMeal);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChoiceMealSectionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void takeMealRecordsAreFilteredAndSearched() throws Exception {
        openManagerRow(R.id.rivMealRecord);
        MealRecordActivity records = startNext(MealRecordActivity.class);
        View days = records.findViewById(R.id.recycler);
        // Three day rows come back, with today in position 1.
        waitFor(() -> texts(days, R.id.tvLeft).size() == 3);
        assertEquals(java.time.LocalDate.now().toString(), texts(days, R.id.tvLeft).get(1));
        assertEquals("3/1/2", texts(days, R.id.tvPrice).get(1));

        row(days, 1).performClick();
        MealRecordDetailActivity detail = startNext(MealRecordDetailActivity.class);
        View list = detail.findViewById(R.id.recycler);
        waitFor(() -> texts(list, R.id.tvName).size() == 3);
        // The filter count text gives the number of records: three for that day.
        assertEquals("3份", text(detail, R.id.tvFilterNum));

        click(detail, R.id.llMealType);
        View sections = detail.findViewById(R.id.filterMealType).findViewById(R.id.recycler);
        assertEquals(Arrays.asList("全部", "早餐", "午餐", "晚餐"), texts(sections, R.id.txt));
        // Position 2 of the four sections is lunch, which has two records, both not yet collected.
        row(sections, 2).performClick();
        waitFor(() -> "2份".equals(text(detail, R.id.tvFilterNum)));
        assertEquals(Arrays.asList("未取餐", "未取餐"), texts(list, R.id.tvStatus));

        // `llCompany` and `filterCompany` hold the collection status filter here, not companies.
        click(detail, R.id.llCompany);
        View statuses = detail.findViewById(R.id.filterCompany).findViewById(R.id.recycler);
        assertEquals(Arrays.asList("全部", "未取餐", "已取餐"), texts(statuses, R.id.txt));
        // Position 2 picks "collected". Combined with the lunch filter still in force, no records
        // remain, so the filters apply together.
        row(statuses, 2).performClick();
        waitFor(() -> "0份".equals(text(detail, R.id.tvFilterNum)));
        assertTrue(texts(list, R.id.tvName).isEmpty());

        // The title bar's right button opens the record search.
        detail.mTitleBarView.rightLayout.performClick();
        MealRecordSearchActivity search = startNext(MealRecordSearchActivity.class);
        search(search, "李娜");
        waitFor(() -> texts(search.findViewById(R.id.recycler), R.id.tvName).equals(List.of("李娜")));
        assertEquals("未取餐", texts(search.findViewById(R.id.recycler), R.id.tvStatus).get(0));
    }
}
