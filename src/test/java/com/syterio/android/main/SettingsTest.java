/*
 * Exercises settings and app housekeeping against the test server from AppTest: image cache
 * clearing, push switches, weekly order reminders, opened notifications, updates, company skins
 * and the environment switch. Most tests start from MeTest.me with an account and reach
 * SettingActivity through the setting helper. Others set preferences and call launch() to go
 * through the app's start. Results are checked on screen, in server.state() and in the files the
 * app writes.
 */
package com.syterio.android.main;

import static com.syterio.android.main.MeTest.me;
import static com.syterio.android.main.MeTest.right;
import static com.syterio.android.main.MeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;
import com.syterio.android.business.AppConfig;
import com.syterio.android.business.CustomSDCardLoader;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.UpgradeDialog;
import com.syterio.android.host.AppTest;
import com.syterio.android.main.activity.EnvironmentConfigActivity;
import com.syterio.android.main.activity.LoginActivity;
import com.syterio.android.main.activity.MainActivity;
import com.syterio.android.main.activity.SettingActivity;
import com.syterio.android.main.activity.SettingOrderActivity;
import com.syterio.android.main.activity.SettingPushActivity;
import com.syterio.android.network.ApiWrapper;
import com.syterio.android.order.activity.OrderActivity;
import com.syterio.android.server.State;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import skin.support.utils.SkinFileUtils;

/** Settings and app housekeeping: J35 image cache, J36 push switches, J37 order reminders, J38 push, J7 update, J8 skin, J9 environment. */
public class SettingsTest extends AppTest {

    /**
     * Id of the message text in the business module's dialogs.
     */
    private static final int MSG = com.syterio.android.business.R.id.tvMsg;

    @Test
    public void clearingTheImageCacheEmptiesItAndShowsTheNewSize() throws Exception {
        MainActivity main = me("13800000001");
        File cache = new File(main.getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        // A 2048-byte file in the image cache folder makes the size shown on the clear row
        // non-zero.
        Files.write(new File(cache, "cached-image.0").toPath(), new byte[2048]);
        SettingActivity setting = setting(main);
        assertFalse(right(setting, R.id.rivClear).startsWith("0.00"));
        click(setting, R.id.rivClear);
        confirmDialog();
        waitFor(() -> dialogShows(MSG, "清理成功"));
        // After clearing, the row shows the size of the now-empty cache.
        assertEquals("0.00B", right(setting, R.id.rivClear));
        assertFalse(new File(cache, "cached-image.0").exists());
    }

    @Test
    public void pushSwitchesAreSaved() throws Exception {
        SettingPushActivity push = push();
        // Server-side account 10001, whose notify fields show what the switches saved.
        State.Account user = server.state().user(10001);
        CheckBox remind = push.findViewById(R.id.cbRemind);
        CheckBox other = push.findViewById(R.id.cbOther);
        assertTrue(remind.isChecked() && other.isChecked());
        remind.performClick();
        // Unchecking the reminder switch saves 0 to the server and shows a message, which is then
        // dismissed.
        waitFor(() -> dialogShows(MSG, "修改成功") && user.mealArriveNotify == 0);
        ShadowDialog.getLatestDialog().findViewById(com.syterio.android.business.R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The locally held user gets the new value as well.
        assertEquals(0, UserCenter.getInstance().getModelUser().meal_arrive_notify);
        other.performClick();
        waitFor(() -> user.otherNotify == 0);
    }

    @Test
    public void weeklyOrderRemindersAreEditedAndSaved() throws Exception {
        SettingPushActivity push = push();
        click(push, R.id.rivPush);
        SettingOrderActivity order = startNext(SettingOrderActivity.class);
        waitFor(() -> order.getEntities().size() == 7);
        RecyclerView days = order.findViewById(R.id.recycler);
        // Row index n is day n+1; row 4 is day 5, which reminds at lunch and dinner.
        assertEquals("午餐、晚餐", ((TextView) row(days, 4).findViewById(R.id.tvMeals)).getText().toString());

        row(days, 0).findViewById(R.id.checkBox).performClick();
        // Checking a day opens the section dialog. Rows 0 and 3 are picked there, and day 6 is
        // saved as sections 1 and 4.
        row(days, 5).findViewById(R.id.checkBox).performClick();
        Dialog sections = ShadowDialog.getLatestDialog();
        row(sections.findViewById(R.id.recyclerView), 0).findViewById(R.id.check).performClick();
        row(sections.findViewById(R.id.recyclerView), 3).findViewById(R.id.check).performClick();
        sections.findViewById(R.id.complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("早餐、晚餐", ((TextView) row(days, 5).findViewById(R.id.tvMeals)).getText().toString());
        click(order, R.id.tvSubmit);
        waitFor(() -> dialogShows(MSG, "保存成功"));
        State.Account user = server.state().user(10001);
        // Lists the saved sections of days 1, 2, 5, 6 and 7 in one string; day 1 was unchecked and
        // day 6 was newly set.
        assertEquals("[] [2] [2, 4] [1, 4] []", user.orderNotify.get("1") + " " + user.orderNotify.get("2") + " "
                + user.orderNotify.get("5") + " " + user.orderNotify.get("6") + " " + user.orderNotify.get("7"));
    }

    @Test
    public void openedNotificationsLeadToTheOrdersOrTheMainScreen() throws Exception {
        loginAs("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        List<String> types = Arrays.asList("mealArrived", "orderCancel", "announcement");
        for (String type : types) {
            // The empty loop drains the started activities so that each type's check sees only
            // what its broadcast opened.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // drops what the start opened
            }
            // The pushType in the JSON extra decides the target: an announcement opens
            // MainActivity, while the other types open OrderActivity.
            Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"pushType\":\"" + type + "\",\"message\":\"午餐已送达\"}");
            app.sendBroadcast(push);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(type, started("announcement".equals(type) ? MainActivity.class : OrderActivity.class));
        }
    }

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity main = me("13800000001");
        SettingActivity setting = setting(main);
        assertEquals("V1.0.0", right(setting, R.id.rivUpgrade));
        // The server offers 1.1.0 with the force flag 0.
        server.setAppVersion("1.1.0", 0);
        click(setting, R.id.rivUpgrade);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        assertEquals(server.state().version.update_content, dialogText(MSG));
        ShadowDialog.getLatestDialog().findViewById(com.syterio.android.business.R.id.tvConfirm).performClick();

        // The system asks the user to allow installs from this app, and storage is there and granted.
        Intent ask = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        shadowOf(setting.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once install rights, storage permissions and mounted storage are in place, the result is
        // delivered by hand.
        shadowOf(setting).receiveResult(ask, Activity.RESULT_OK, null);

        // The download ends in an ACTION_VIEW intent that hands the file to the installer.
        waitFor(() -> Intent.ACTION_VIEW.equals(action(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("stand-in file download/app-1.1.0.apk"));
    }

    @Test
    public void aHigherMajorVersionIsOfferedOverATwoDigitInstalledOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The installed version 1.0.10 has a two-digit part, and 2.0.0 must still count as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.10";
        server.setAppVersion("2.0.0", 0);
        // With startup set, launch goes to LoginActivity, where the update check runs.
        SPUtils.getInstance().put("startup", true);
        launch();
        startNext(LoginActivity.class);
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    @Test
    public void closingAnUpdateLeavesTheAppOnlyWhenItIsForced() throws Exception {
        SPUtils.getInstance().put("startup", true);
        // Runs once unforced (2.0.0, flag 0) and once forced (2.0.1, flag 1), each time from a
        // fresh launch.
        for (int force = 0; force <= 1; force++) {
            server.setAppVersion("2.0." + force, force);
            launch();
            LoginActivity login = startNext(LoginActivity.class);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog upgrade = ShadowDialog.getLatestDialog();
            upgrade.onBackPressed();
            // Back closes only the unforced dialog; the forced one stays up.
            assertEquals(force == 0, !upgrade.isShowing());
            upgrade.findViewById(com.syterio.android.business.R.id.imgClose).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(upgrade.isShowing());
            // The close button dismisses both dialogs, and with a forced update it also finishes
            // the login screen.
            assertEquals(force == 1, login.isFinishing());
        }
    }

    @Test
    public void companySkinIsDownloadedAndLoadedAtLogin() throws Exception {
        loginAs("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // The skin file is named by the MD5 hex of the company's skin key plus .skin and lives in
        // the skin library's folder.
        String name = EncryptUtils.encryptMD5ToString("xingchen") + ".skin";
        File skin = new File(SkinFileUtils.getSkinDir(app), name);
        assertTrue(new String(Files.readAllBytes(skin.toPath()), StandardCharsets.UTF_8).startsWith("stand-in file skin/xingchen-1.0.1.skin"));
        assertEquals(name, app.getSharedPreferences("skin-support", 0).getString("skin-name", ""));
        // The skin library's preferences name that file and select loading from the SD card.
        assertEquals(CustomSDCardLoader.SKIN_LOADER_STRATEGY_SDCARD, app.getSharedPreferences("skin-support", 0).getInt("skin-strategy", -1));
    }

    @Test
    public void aSkinFetchedByTheMainScreenIsKeptUnderItsName() throws Exception {
        loginAs("13800000001", "123456");
        settle();
        File dir = new File(SkinFileUtils.getSkinDir(RuntimeEnvironment.getApplication()));
        String name = EncryptUtils.encryptMD5ToString("xingchen") + ".skin";
        assertTrue(new File(dir, name).delete());
        // The next start of the logged-in app opens the main screen at once, which fetches the missing skin.
        launch();
        startNext(MainActivity.class);
        waitFor(() -> new File(dir, name).exists());
        // No file with the .temp suffix is left beside the finished skin.
        assertFalse(new File(dir, name + ".temp").exists());
    }

    @Test
    public void headerOpensTheEnvironmentSwitchInADebugBuild() throws Exception {
        MainActivity main = me("13800000001");
        // The environment switch is reached from the header only when the app is configured as
        // debug.
        assertTrue(AppConfig.getInstance().getDebug());
        click(main, R.id.imgHeader);
        EnvironmentConfigActivity config = startNext(EnvironmentConfigActivity.class);
        RecyclerView list = config.findViewById(R.id.recycler);
        assertEquals("TEST", ((TextView) row(list, 1).findViewById(R.id.env_text)).getText().toString());
        row(list, 1).performClick();
        String file = new String(Files.readAllBytes(new File(config.getFilesDir(), "environment_config.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(file, file.contains(">TEST</Environment>"));
        assertEquals(server.baseUrl().replace("127.0.0.1", "localhost"), ApiWrapper.getRetrofit().baseUrl().toString());
        // Switching environments logs the user out.
        assertFalse(UserCenter.getInstance().isLogin());
    }

    // ---- helpers

    private static SettingActivity setting(MainActivity main) {
        // Opens settings from the Me page's setting row.
        click(main, R.id.rivSetting);
        return startNext(SettingActivity.class);
    }

    private static SettingPushActivity push() throws Exception {
        SettingActivity setting = setting(me("13800000001"));
        click(setting, R.id.rivPush);
        return startNext(SettingPushActivity.class);
    }

    private static String action(Intent intent) {
        // Null-tolerant, because peekNextStartedActivity returns null until something has started.
        return intent == null ? null : intent.getAction();
    }
}
