package com.syterio.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.syterio.android.business.center.DataCenter;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.util.RepeatClickUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.activity.LoginActivity;
import com.syterio.android.main.activity.MainActivity;
import com.syterio.android.main.fragment.HomeFragment;
import com.syterio.android.network.ApiWrapper;
import com.syterio.android.server.StandInServer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.time.Duration;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests that run the app: Robolectric creates the app's own Application from the
 * manifest, the stand-in server runs in-process with fresh state, and the process-wide state that
 * outlives a test on this host (singletons, ARouter, EventBus, utilcode's preference cache) is
 * dropped afterwards, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
        server.reset();
    }

    @After
    public void dropProcessState() throws InterruptedException {
        // Answers still on their way (a screen's chain of requests) arrive now, while this test's
        // screens live, and not in the next test.
        settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Dialogs tell their dismiss listeners (which clear their "showing" flags) through the looper.
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(RepeatClickUtils.class, "lastClickTime", -500L);
        ARouter.getInstance().destroy();
        ReflectionHelpers.setStaticField(UserCenter.class, "userCenter", null);
        ReflectionHelpers.setStaticField(DataCenter.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "SP_UTILS_MAP").clear();
        ReflectionHelpers.setStaticField(SPStaticUtils.class, "sDefaultSPUtils", null);
        ReflectionHelpers.setStaticField(skin.support.SkinCompatManager.class, "sInstance", null);
        Glide.tearDown();
    }

    /**
     * Idles until no request or download of the app is running and the looper has been quiet for 300 ms (10 s
     * at most): every answer the screens asked for is in, none is left to overwrite what follows.
     */
    protected static void settle() throws InterruptedException {
        long quiet = System.currentTimeMillis();
        long end = quiet + 10000;
        while (System.currentTimeMillis() - quiet < 300 && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || (ApiWrapper.retrofit != null
                    && ((OkHttpClient) ApiWrapper.retrofit.callFactory()).dispatcher().runningCallsCount() > 0)
                    || OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() > 0) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Idles until the condition holds (network answers), or fails after 20 s. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity start of the app, not consumed; permission requests (the system's screen,
     * no component here) are passed over.
     */
    private static Intent peekNextStart() {
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() == null) {
            app.getNextStartedActivity();
        }
        return app.peekNextStartedActivity();
    }

    /** True once the app has started an activity of that class (the start is not consumed). */
    protected static boolean started(Class<? extends Activity> type) {
        Intent intent = peekNextStart();
        return intent != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /**
     * From the launcher of a returning user (terms accepted) through the login screen: types the
     * account and password and taps login. Returns the login screen.
     */
    protected static LoginActivity submitLogin(String account, String password) throws Exception {
        SPUtils.getInstance().put("startup", true);
        launch();
        LoginActivity login = startNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtPhone)).setText(account);
        ((EditText) login.findViewById(R.id.edtPwd)).setText(password);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        click(login, R.id.btnLogin);
        return login;
    }

    /**
     * Logs in from the app's start and returns the main screen it opens, once its home tab shows
     * the user's company (the other tabs take the company the home tab picked).
     */
    protected static MainActivity loginAs(String account, String password) throws Exception {
        submitLogin(account, password);
        waitFor(() -> started(MainActivity.class));
        MainActivity main = startNext(MainActivity.class);
        waitFor(() -> tabView(main, HomeFragment.class) != null
                && ((TextView) tabView(main, HomeFragment.class).findViewById(R.id.tvCompany)).length() > 0);
        return main;
    }

    /** The view of the main screen's tab of that fragment class, or null while it has none. */
    protected static View tabView(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    /** The activity the app started last, created and resumed as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = peekNextStart();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Launches the manifest's launcher activity. */
    protected static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the positive button of the question dialog shown last. */
    protected static void confirmDialog() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while the dialog shown last is showing and its view id has that text. */
    protected static boolean dialogShows(int id, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                && text.equals(((TextView) dialog.findViewById(id)).getText().toString());
    }

    /** The text of a view in the dialog shown last. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
