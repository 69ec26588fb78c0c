/*
 * Drives the ordering screens under Robolectric against the test server that AppTest provides. A
 * login lands on MainActivity, whose canteen list leads into BusinessActivity, which holds the
 * menu, the dish detail panel and the cart. The helpers lay each RecyclerView out on a fixed
 * 1080-pixel-wide surface so that its rows exist to read and tap. The tap helper advances the
 * clock before each click and drains the main looper after it. Tests change server state
 * (sections, memberships, closing times) before logging in, then check both the screen and the
 * cart lines in server.state(). Shared preferences such as ChoiceCompany, HomeMeal and
 * HomeReserveDate carry the chosen company, section and date between screens.
 */
package com.syterio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.view.CountDownTextView;
import com.syterio.android.host.AppTest;
import com.syterio.android.main.activity.BigImageActivity;
import com.syterio.android.main.activity.BusinessActivity;
import com.syterio.android.main.activity.ChoiceCompanyActivity;
import com.syterio.android.main.activity.MainActivity;
import com.syterio.android.main.controls.LonelyBanner;
import com.syterio.android.main.controls.dialog.ChoiceMealDialog;
import com.syterio.android.server.State;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * J10 home, J11 switch company, J12 date and meal section, J13 canteen menu, J14 dish detail,
 * J15 add and remove dishes, J16 view and clear the cart; the cart limits the app checks.
 */
public class OrderingTest extends AppTest {

    /**
     * Id of the message text inside the business module's dialogs, used with dialogShows and
     * dialogText to read what the app reports.
     */
    private static final int MSG = com.syterio.android.business.R.id.tvMsg;
    /**
     * Login of the account that most tests sign in with, as manager of company 1.
     */
    private static final String MANAGER = "13800000001";

    /**
     * ISO form such as 2024-05-31, the same text that tvMealTime starts with and the date that
     * cartOf is queried with.
     */
    private static String today() {
        return LocalDate.now().toString();
    }

    /**
     * Measures and lays the list out at exactly 1080 by height pixels, so the layout manager binds
     * the rows that fit. An unlaid list has no children to read. The method returns the list so
     * that a caller can chain a draw onto it.
     */
    private static RecyclerView layOut(RecyclerView recycler, int height) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, height);
        return recycler;
    }

    /** The list laid out on a tall screen, so that every row has a view. */
    private static RecyclerView list(View root, int id) {
        // Every list these tests read is taken to fit in 4000 pixels; rows below that height would
        // get no child view.
        return layOut(root.findViewById(id), 4000);
    }

    /** The text of a view in each row of a list (an empty list's placeholder has none). */
    private static List<String> rows(View root, int listId, int textId) {
        RecyclerView recycler = list(root, listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Rows without this view, such as an empty list's placeholder, return null and are
            // left out, so the result can be shorter than the child count.
            TextView text = recycler.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static View row(View root, int listId, int index) {
        // The list is laid out again on every call, so the child returned reflects the adapter's
        // current data.
        return list(root, listId).getChildAt(index);
    }

    /** The app's next screen; the system's permission screen that MainActivity asks for may come first. */
    private static <T extends Activity> T next(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Started intents without a component are implicit ones, such as the system permission
        // screen. They are discarded until the first explicit one, which startNext then opens.
        while (app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() == null) {
            app.getNextStartedActivity();
        }
        return startNext(type);
    }

    private static void tap(View view) {
        // One second of fake time between taps keeps the app's double-tap guard from swallowing a
        // tap. Idling the looper afterwards runs whatever the click posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View root(Activity activity) {
        // The decor view, so lookups reach every view in the activity's window; a dialog has its
        // own window and is searched separately.
        return activity.getWindow().getDecorView();
    }

    /** The canteens Home lists. */
    private static List<String> canteens(MainActivity main) {
        return rows(root(main), R.id.recycler, R.id.tvName);
    }

    private static View page(BusinessActivity business) {
        // Root of the canteen page: the categories are in R.id.recycler on the left and the dishes
        // are in R.id.recyclerRight.
        return business.findViewById(R.id.container);
    }

    /** The row of the menu (right list) that shows the dish, the first one if listed twice. */
    private static View dish(BusinessActivity business, String name) {
        // If the dish is not listed, indexOf gives -1 and getChildAt(-1) returns null, so the
        // caller fails as soon as it uses the row.
        int index = rows(page(business), R.id.recyclerRight, R.id.tvCategory).indexOf(name);
        return row(page(business), R.id.recyclerRight, index);
    }

    /** Opens a canteen Home lists, once its menu and its categories have arrived. */
    private static BusinessActivity openCanteen(MainActivity main, String name) {
        // Waits until the canteen is listed, then taps its row at the position the name has in
        // that list.
        waitFor(() -> canteens(main).contains(name));
        tap(row(root(main), R.id.recycler, canteens(main).indexOf(name)));
        BusinessActivity business = next(BusinessActivity.class);
        // At least two category rows are taken as the sign that the menu has loaded, since only
        // then can dishes be found by name.
        waitFor(() -> rows(page(business), R.id.recycler, R.id.tvCategory).size() > 1);
        return business;
    }

    /** Logs in as the manager, who here orders lunch and dinner only (lunch is then the default). */
    private MainActivity loginForLunch() throws Exception {
        // The membership's meals field lists the section ids it orders: 1 breakfast, 2 lunch, 4
        // dinner. Leaving out 1 makes lunch the first section offered. The change is made before
        // logging in so that the app reads it at login.
        server.state().user(MANAGER).members.get(0).meals = "2,4";
        return loginAs(MANAGER, "123456");
    }

    private int cartUnits(int companyId, int section) {
        int units = 0;
        // Sums num over user 10001's cart lines for the company, today and the section. Two units
        // of one dish and one of another give 3.
        for (State.CartLine line : server.state().cartOf(10001, companyId, today(), section)) {
            units += line.num;
        }
        return units;
    }

    @Test
    public void homeShowsCompanyBannerNoticeAndTodaysCanteens() throws Exception {
        MainActivity main = loginAs(MANAGER, "123456");
        LonelyBanner banner = main.findViewById(R.id.banner);
        // Waits for both the single canteen and the banner's adapter, since the assertions below
        // read both.
        waitFor(() -> canteens(main).equals(Collections.singletonList("一号食堂")) && banner.getViewPager().getAdapter() != null);
        assertEquals("星辰科技有限公司", text(main, R.id.tvCompany));
        // No section chosen yet: the first the server offers (breakfast) on today's date.
        assertEquals(today() + "   早餐", text(main, R.id.tvMealTime));
        assertEquals("本周五一号食堂推出川味特色菜，欢迎预订", text(main, R.id.tvHorn));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(3, banner.getViewPager().getAdapter().getCount());
        // The company chosen at login is kept in preferences under ChoiceCompany.
        assertEquals(1, SPStaticUtils.getInt("ChoiceCompany"));
    }

    @Test
    public void bannerStaysHiddenWhenTheCompanyShowsNone() throws Exception {
        // The manager of company 2, whose company shows no banner.
        MainActivity main = loginAs("chenjing@huaxing.example", "123456");
        waitFor(() -> canteens(main).equals(Arrays.asList("一号食堂", "华兴员工餐厅")));
        assertEquals(View.GONE, main.findViewById(R.id.banner).getVisibility());
        assertEquals("为保证出餐，请在每个餐段的截止时间前完成预订", text(main, R.id.tvHorn));
    }

    @Test
    public void switchingCompanyBySearchReloadsHome() throws Exception {
        // MainActivity is built through an ActivityController rather than by loginAs, so the test
        // can pause and resume it around the company picker and deliver the picker's result by
        // hand.
        submitLogin(MANAGER, "123456");
        waitFor(() -> started(MainActivity.class));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = controller.get();
        waitFor(() -> canteens(main).size() == 1);

        click(main, R.id.llCompany);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Skips started-for-result intents without a component, such as the permission request,
        // until it reaches the picker's request.
        while (request.intent.getComponent() == null) {
            request = shadowOf(main).getNextStartedActivityForResult();
        }
        // Paused while the picker is in front, as the system would do, and resumed once the result
        // is in.
        controller.pause();
        ChoiceCompanyActivity choice = next(ChoiceCompanyActivity.class);
        waitFor(() -> rows(root(choice), R.id.recycler, R.id.txt).size() == 2);
        ((SearchView) choice.findViewById(R.id.searchView)).setQuery("华兴", true);
        waitFor(() -> rows(root(choice), R.id.recycler, R.id.txt).equals(Collections.singletonList("华兴物流集团")));
        tap(row(root(choice), R.id.recycler, 0));
        assertTrue(choice.isFinishing());

        // Robolectric does not return results between activities by itself, so the picker's result
        // code and intent are handed to main together with the original request.
        shadowOf(main).receiveResult(request.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        controller.resume();
        waitFor(() -> text(main, R.id.tvCompany).equals("华兴物流集团")
                && canteens(main).equals(Arrays.asList("一号食堂", "华兴员工餐厅")));
        assertEquals(today() + "   午餐", text(main, R.id.tvMealTime));
        // After the switch, both UserCenter and the ChoiceCompany preference hold company 2.
        assertEquals(2, UserCenter.getInstance().getCompanyId());
        assertEquals(2, SPStaticUtils.getInt("ChoiceCompany"));
    }

    @Test
    public void pickingDateAndMealSectionReloadsTheCanteens() throws Exception {
        // Breakfast has closed for today, so today offers lunch and dinner and later days all three.
        for (State.Section section : server.state().company(1).sections) {
            // A closing time of midnight puts breakfast (section 1) past its deadline for today
            // only.
            if (section.id == 1) section.etime = "00:00:00";
        }
        MainActivity main = loginAs(MANAGER, "123456");
        waitFor(() -> canteens(main).equals(Arrays.asList("一号食堂", "川味小厨", "轻食沙拉")));
        assertEquals(today() + "   午餐", text(main, R.id.tvMealTime));

        click(main, R.id.llMealTime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChoiceMealDialog && dialog.isShowing());
        View sheet = dialog.getWindow().getDecorView();
        // The right column lists only the sections still open on the selected date, which starts
        // as today.
        assertEquals(Arrays.asList("午餐", "晚餐"), rows(sheet, R.id.recyclerRight, R.id.txt));
        String tomorrow = LocalDate.now().plusDays(1).toString();
        List<String> dates = rows(sheet, R.id.recyclerLeft, R.id.txt);
        // Seven dates starting from today; index 1 is tomorrow.
        assertEquals(7, dates.size());
        assertEquals(tomorrow, dates.get(1));
        tap(row(sheet, R.id.recyclerLeft, 1));
        waitFor(() -> rows(sheet, R.id.recyclerRight, R.id.txt).equals(Arrays.asList("早餐", "午餐", "晚餐")));
        // Index 2 of tomorrow's three sections is dinner.
        tap(row(sheet, R.id.recyclerRight, 2));
        tap(sheet.findViewById(R.id.tvOk));

        waitFor(() -> canteens(main).equals(Arrays.asList("一号食堂", "川味小厨")));
        assertEquals(tomorrow + "   晚餐", text(main, R.id.tvMealTime));
        // Dinner's id 4 and the picked date are saved for the next start.
        assertEquals(4, SPStaticUtils.getInt("HomeMeal"));
        assertEquals(tomorrow, SPStaticUtils.getString("HomeReserveDate"));
    }

    @Test
    public void aDateWithFewerSectionsThanTheEarlierPickStartsAtItsFirstSection() throws Exception {
        // Dinner tomorrow (third of three sections) was picked on an earlier start; breakfast has closed today.
        for (State.Section section : server.state().company(1).sections) {
            if (section.id == 1) section.etime = "00:00:00";
        }
        String tomorrow = LocalDate.now().plusDays(1).toString();
        submitLogin(MANAGER, "123456");
        waitFor(() -> started(MainActivity.class));
        // Written after login but before MainActivity is created, as if picked on an earlier
        // start: tomorrow's dinner, the third section.
        SPStaticUtils.put("HomeReserveDate", tomorrow);
        SPStaticUtils.put("HomeMeal", 4);
        MainActivity main = next(MainActivity.class);
        waitFor(() -> canteens(main).equals(Arrays.asList("一号食堂", "川味小厨")));
        assertEquals(tomorrow + "   晚餐", text(main, R.id.tvMealTime));

        click(main, R.id.llMealTime);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Today has only two sections, so the saved third position does not exist there.
        tap(row(sheet, R.id.recyclerLeft, 0));
        waitFor(() -> rows(sheet, R.id.recyclerRight, R.id.txt).equals(Arrays.asList("午餐", "晚餐")));
        // Confirming without picking a section takes the date's first one, lunch.
        tap(sheet.findViewById(R.id.tvOk));
        waitFor(() -> canteens(main).equals(Arrays.asList("一号食堂", "川味小厨", "轻食沙拉")));
        assertEquals(today() + "   午餐", text(main, R.id.tvMealTime));
    }

    @Test
    public void pullingHomeToRefreshShowsNoOldCanteenUntilTheNewOnesArrive() throws Exception {
        MainActivity main = loginAs(MANAGER, "123456");
        waitFor(() -> canteens(main).equals(Collections.singletonList("一号食堂")));
        // Reads the adapter's private mData list by reflection, so that the loop below can see the
        // refresh clear it.
        List<?> data = ReflectionHelpers.getField(((RecyclerView) main.findViewById(R.id.recycler)).getAdapter(), "mData");
        View shown = row(root(main), R.id.recycler, 0);
        // The server holds its answers while the canteen still on screen is tapped.
        synchronized (server) {
            ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
            // Polls at most 100 times 20 ms of fake time (2 s) until the refresh has emptied the
            // list.
            for (int i = 0; i < 100 && !data.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // The view of the row shown before the refresh is tapped; with the data gone it must
            // open nothing.
            tap(shown);
            assertFalse(started(BusinessActivity.class));
            assertEquals(Collections.emptyList(), canteens(main));
        }
        // Once the lock is released, the held answer arrives and the list is filled again.
        waitFor(() -> canteens(main).equals(Collections.singletonList("一号食堂")));
    }

    @Test
    public void canteenMenuListsHotDishesByCategoryAndTheCanteenInfo() throws Exception {
        BusinessActivity business = openCanteen(loginForLunch(), "一号食堂");
        View page = page(business);
        assertEquals(Arrays.asList("热销榜", "主食", "热菜", "汤品"), rows(page, R.id.recycler, R.id.tvCategory));
        // The hot list comes first, so a dish can appear both there and under its own category;
        // dish() takes the first occurrence.
        assertEquals(Arrays.asList("鱼香肉丝", "红烧牛肉面", "宫保鸡丁", "米饭", "红烧牛肉面", "鱼香肉丝", "宫保鸡丁", "番茄炒蛋", "紫菜蛋花汤"),
                rows(page, R.id.recyclerRight, R.id.tvCategory));

        // Scrolling the dishes to 热菜: its header, pinned at the top, selects it on the left.
        RecyclerView right = page.findViewById(R.id.recyclerRight);
        ((LinearLayoutManager) right.getLayoutManager()).scrollToPositionWithOffset(5, 0);
        // The list is laid out only 300 pixels high so that the scroll to position 5 takes effect.
        // It is then drawn so that the pinned header and the left selection follow it.
        layOut(right, 300).draw(new Canvas(Bitmap.createBitmap(1080, 300, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 on the left is 热菜, after 热销榜 and 主食; its indicator view is visible.
        assertEquals(View.VISIBLE, row(page, R.id.recycler, 2).findViewById(R.id.view).getVisibility());
        assertTrue(row(page, R.id.recycler, 0).findViewById(R.id.view).getVisibility() != View.VISIBLE);

        // A category on the left brings its first dish to the top of the right list.
        row(page, R.id.recycler, 1).performClick();
        assertEquals("米饭", ((TextView) layOut(right, 300).getChildAt(0).findViewById(R.id.tvCategory)).getText().toString());

        ((ViewGroup) ((ViewGroup) business.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(1).performClick();
        View info = business.getSupportFragmentManager().getFragments().get(1).getView();
        waitFor(() -> "自营员工食堂，每日现做家常菜".equals(((TextView) info.findViewById(R.id.tvDesc)).getText().toString()));
    }

    @Test
    public void orderClosingCountdownShowsInTheLastQuarterHour() throws Exception {
        LocalTime now = LocalTime.now();
        // Skipped after 23:40, because ten minutes later would fall on the next day and the
        // countdown compares times of day only.
        assumeTrue("the countdown compares times of day only", now.isBefore(LocalTime.of(23, 40)));
        for (State.Section section : server.state().company(1).sections) {
            // Lunch (section 2) now closes ten minutes from now, which is inside the last quarter
            // hour.
            if (section.id == 2) section.etime = now.plusMinutes(10).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        }
        BusinessActivity business = openCanteen(loginForLunch(), "一号食堂");
        CountDownTextView countdown = business.findViewById(R.id.cdt);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Accepts 09:5x as well as 10:00, since some seconds pass between setting the time and
        // reading it.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("还有(09:5\\d|10:00)结单,请尽快点餐"));
        // Eleven minutes of fake time runs past closing, and the countdown hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void dishDetailOpensItsPictureFullScreen() throws Exception {
        BusinessActivity business = openCanteen(loginForLunch(), "一号食堂");
        // Tapping the row itself, not its plus button, opens the detail panel.
        tap(dish(business, "鱼香肉丝"));
        View menu = business.findViewById(R.id.menuView);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("鱼香肉丝", ((TextView) menu.findViewById(R.id.tvName)).getText().toString());
        assertEquals("¥15.00", ((TextView) menu.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("微辣，下饭", ((TextView) menu.findViewById(R.id.tvDesc)).getText().toString());

        tap(menu.findViewById(R.id.img));
        BigImageActivity big = next(BigImageActivity.class);
        // BigImageViewer is asked for the picture at the image host (which this machine cannot reach).
        assertEquals("https://images.example/img/dish/5002.png",
                String.valueOf(ReflectionHelpers.<Object>getField(big.findViewById(R.id.bigImageView), "mUri")));

        tap(menu.findViewById(R.id.imgClose));
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void dishesAreAddedAndRemovedFromListDetailAndCart() throws Exception {
        BusinessActivity business = openCanteen(loginForLunch(), "一号食堂");
        // Prices used below: 鱼香肉丝 15.00 and 米饭 1.00, so the total goes 15, 30, 31, then 16 after
        // one 鱼香肉丝 is removed.
        tap(dish(business, "鱼香肉丝").findViewById(R.id.imgAdd));
        waitFor(() -> text(business, R.id.tvTotalPrice).equals("¥15.00"));
        assertEquals("1", text(business, R.id.msgNum));

        tap(dish(business, "鱼香肉丝"));
        View menu = business.findViewById(R.id.menuView);
        assertEquals("1", ((TextView) menu.findViewById(R.id.tvQuantity)).getText().toString());
        tap(menu.findViewById(R.id.imgAdd));
        waitFor(() -> text(business, R.id.tvTotalPrice).equals("¥30.00"));
        assertEquals("2", ((TextView) menu.findViewById(R.id.tvQuantity)).getText().toString());
        tap(menu.findViewById(R.id.imgClose));
        tap(dish(business, "米饭").findViewById(R.id.imgAdd));
        waitFor(() -> text(business, R.id.tvTotalPrice).equals("¥31.00"));
        // Two units of one dish and one of the other make 3 units on the server.
        assertEquals(3, cartUnits(1, 2));

        click(business, R.id.llCart);
        View cart = business.findViewById(R.id.cartView);
        assertEquals(View.VISIBLE, cart.getVisibility());
        assertEquals(Arrays.asList("鱼香肉丝", "米饭"), rows(cart, R.id.recycler, R.id.tvName));
        // Minus on the first cart line takes 鱼香肉丝 from 2 to 1.
        tap(row(cart, R.id.recycler, 0).findViewById(R.id.imgLess));
        waitFor(() -> text(business, R.id.tvTotalPrice).equals("¥16.00"));
        assertEquals("2", text(business, R.id.msgNum));
        assertEquals(Arrays.asList("1", "1"), rows(cart, R.id.recycler, R.id.tvQuantity));
        assertEquals(2, cartUnits(1, 2));
    }

    @Test
    public void quickTapsInTheDishDetailLeaveItsCountAtTheCarts() throws Exception {
        BusinessActivity business = openCanteen(loginForLunch(), "一号食堂");
        tap(dish(business, "鱼香肉丝"));
        View menu = business.findViewById(R.id.menuView);
        tap(menu.findViewById(R.id.imgAdd));
        waitFor(() -> text(business, R.id.tvTotalPrice).equals("¥15.00"));
        tap(menu.findViewById(R.id.imgAdd));
        waitFor(() -> text(business, R.id.tvTotalPrice).equals("¥30.00"));
        // Two taps on minus right after the last plus: the double-tap guard lets neither through.
        menu.findViewById(R.id.imgLess).performClick();
        menu.findViewById(R.id.imgLess).performClick();
        settle();
        assertEquals(2, cartUnits(1, 2));
        assertEquals("2", ((TextView) menu.findViewById(R.id.tvQuantity)).getText().toString());
    }

    @Test
    public void theCartKeptFromAnEarlierVisitIsShownAndCleared() throws Exception {
        MainActivity main = loginForLunch();
        BusinessActivity first = openCanteen(main, "一号食堂");
        tap(dish(first, "宫保鸡丁").findViewById(R.id.imgAdd));
        waitFor(() -> text(first, R.id.msgNum).equals("1"));
        tap(dish(first, "番茄炒蛋").findViewById(R.id.imgAdd));
        waitFor(() -> text(first, R.id.msgNum).equals("2"));
        // Finishing the screen leaves the cart on the server, so the second visit loads it from
        // there.
        first.finish();

        BusinessActivity business = openCanteen(main, "一号食堂");
        // 16.00 for 宫保鸡丁 plus 10.00 for 番茄炒蛋 makes 26.00.
        waitFor(() -> text(business, R.id.tvTotalPrice).equals("¥26.00"));
        assertEquals("2", text(business, R.id.msgNum));
        click(business, R.id.llCart);
        View cart = business.findViewById(R.id.cartView);
        assertEquals(View.VISIBLE, cart.getVisibility());
        assertEquals(Arrays.asList("宫保鸡丁", "番茄炒蛋"), rows(cart, R.id.recycler, R.id.tvName));
        assertEquals(Arrays.asList("¥16.00", "¥10.00"), rows(cart, R.id.recycler, R.id.tvPrice));

        tap(cart.findViewById(R.id.llClear));
        // Clearing asks for confirmation first; the success message appears only after it is
        // accepted.
        confirmDialog();
        waitFor(() -> dialogShows(MSG, "清理成功"));
        // The server cart is already empty while the success message is still shown.
        assertEquals(0, cartUnits(1, 2));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        waitFor(() -> business.findViewById(R.id.msgNum).getVisibility() == View.GONE);
        assertEquals(View.GONE, cart.getVisibility());
        assertEquals("¥0.00", text(business, R.id.tvTotalPrice));
    }

    @Test
    public void theCanteenLimitRefusesUnitsBeyondIt() throws Exception {
        // 川味小厨 takes at most 3 units; the app counts every unit in the cart against it.
        BusinessActivity business = openCanteen(loginForLunch(), "川味小厨");
        // Two units of one dish and one of another reach the limit of 3. Each wait expects a badge
        // one higher than the server count taken before that tap.
        for (String name : new String[] {"水煮鱼", "回锅肉", "水煮鱼"}) {
            int before = cartUnits(1, 2);
            tap(dish(business, name).findViewById(R.id.imgAdd));
            waitFor(() -> text(business, R.id.msgNum).equals(String.valueOf(before + 1)));
        }
        tap(dish(business, "麻婆豆腐").findViewById(R.id.imgAdd));
        // A fourth unit, even of a dish not yet in the cart, is refused with a message.
        waitFor(() -> dialogShows(MSG, "麻婆豆腐 已超过单品点餐数量"));
        assertEquals(3, cartUnits(1, 2));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        // The refused dish shows no quantity in its row.
        assertEquals("", ((TextView) dish(business, "麻婆豆腐").findViewById(R.id.tvQuantity)).getText().toString());
    }

    @Test
    public void aMealStandardCapsTheCartTotalOfAnEmployee() throws Exception {
        // At 华兴物流集团 (meal standard 25.00 for lunch) the manager of company 1 is an employee.
        Collections.reverse(server.state().user(MANAGER).members);
        BusinessActivity business = openCanteen(loginAs(MANAGER, "123456"), "华兴员工餐厅");
        tap(dish(business, "红烧排骨套餐").findViewById(R.id.imgAdd));
        // 20.00 is under the 25.00 standard; the second set would take the total over it.
        waitFor(() -> text(business, R.id.tvTotalPrice).equals("¥20.00"));
        tap(dish(business, "素食套餐").findViewById(R.id.imgAdd));
        waitFor(() -> dialogShows(MSG, "购物车内餐品总价已超过餐标"));
        // Only the first unit reached the server cart of company 2, lunch.
        assertEquals(1, cartUnits(2, 2));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
    }

    @Test
    public void theMealStandardDoesNotCapAManager() throws Exception {
        BusinessActivity business = openCanteen(loginAs("chenjing@huaxing.example", "123456"), "华兴员工餐厅");
        tap(dish(business, "红烧排骨套餐").findViewById(R.id.imgAdd));
        waitFor(() -> text(business, R.id.tvTotalPrice).equals("¥20.00"));
        tap(dish(business, "素食套餐").findViewById(R.id.imgAdd));
        // 20.00 plus 12.00 makes 32.00, above the 25.00 standard, and it is still accepted.
        waitFor(() -> text(business, R.id.tvTotalPrice).equals("¥32.00"));
    }
}
