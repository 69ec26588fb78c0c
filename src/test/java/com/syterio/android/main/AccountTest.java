/*
 * Drives the account flows end to end against the test server behind AppTest: logging in, the
 * login error messages, the optional and the forced password-change prompts, the password change
 * itself, and logging out from settings. Each test clicks real views, waits on asynchronous
 * answers with waitFor, and then checks which activities were started, the shared UserCenter login
 * state, and what is stored in SPUtils or in the server's user records. Tabs are switched by
 * clicking a child of the tab layout's first child, whose index is the tab index.
 */
package com.syterio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.view.ControlScrollViewPager;
import com.syterio.android.business.controls.view.LonelyCommonTabLayout;
import com.syterio.android.host.AppTest;
import com.syterio.android.main.activity.LoginActivity;
import com.syterio.android.main.activity.MainActivity;
import com.syterio.android.main.activity.PasswordActivity;
import com.syterio.android.main.activity.SettingActivity;
import com.syterio.android.main.controls.dialog.ModifyPassDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** J3 log in, J4 password prompt, J5 change password, J6 log out, and the main tabs. */
public class AccountTest extends AppTest {

    /**
     * Id of the message text view in the business module's dialog layout; dialogShows is given it
     * to match the text of the showing message dialog.
     */
    private static final int MSG = com.syterio.android.business.R.id.tvMsg;

    @Test
    public void loginOpensTheMainTabs() throws Exception {
        // The seeded account with this phone and password is expected to come back as uid 10001.
        MainActivity main = loginAs("13800000001", "123456");
        assertTrue(UserCenter.getInstance().isLogin());
        assertEquals(10001, UserCenter.getInstance().getUid());

        // Clicking tab view 2 must move both the pager and the tab layout to item 2, so the tab
        // click drives the pager.
        LonelyCommonTabLayout tabs = main.findViewById(R.id.commonTabLayout);
        ControlScrollViewPager pager = main.findViewById(R.id.container);
        ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getCurrentTab());
    }

    @Test
    public void loginKeepsTheAccountButNotThePassword() throws Exception {
        MainActivity main = loginAs("13800000001", "123456");
        // Only the phone is kept: the password key is absent right after login, and after logout
        // the login screen is refilled with the phone but an empty password field.
        assertFalse(SPUtils.getInstance().contains("UserPwd"));
        ((android.view.ViewGroup) ((LonelyCommonTabLayout) main.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(2).performClick();
        // The settings entry sits on tab 2, so that tab is opened first.
        click(main, R.id.rivSetting);
        click(startNext(SettingActivity.class), R.id.tvLogout);
        confirmDialog();
        waitFor(() -> started(LoginActivity.class));
        LoginActivity login = startNext(LoginActivity.class);
        assertEquals("13800000001", text(login, R.id.edtPhone));
        assertEquals("", text(login, R.id.edtPwd));
    }

    @Test
    public void loginErrorsAreShownAndKeepTheUserOut() throws Exception {
        LoginActivity login = submitLogin("13800000001", "wrong");
        waitFor(() -> dialogShows(MSG, "用户密码不正确"));
        // Each row holds a phone, a password and the message expected for them: an unknown
        // account, then a locked one.
        String[][] cases = {{"13900000000", "123456", "用户账号不存在"}, {"13800000003", "123456", "用户被锁定，请联系管理员"}};
        for (String[] c : cases) {
            // The earlier error dialog is closed first, so dialogShows checks the dialog raised by
            // this attempt.
            ShadowDialog.getLatestDialog().dismiss();
            ((EditText) login.findViewById(R.id.edtPhone)).setText(c[0]);
            ((EditText) login.findViewById(R.id.edtPwd)).setText(c[1]);
            // The clock moves on a second so each login tap happens at a new time, not at the
            // instant of the tap before.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            click(login, R.id.btnLogin);
            waitFor(() -> dialogShows(MSG, c[2]));
        }
        assertFalse(UserCenter.getInstance().isLogin());
        assertFalse(started(MainActivity.class));
    }

    @Test
    public void optionalPromptCanBeTurnedOff() throws Exception {
        // This account's prompt can be dismissed; ticking the box before cancelling must clear the
        // server's modifyPass flag and still open the main screen.
        submitLogin("13800000002", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ModifyPassDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((CheckBox) prompt.findViewById(R.id.cbOther)).setChecked(true);
        prompt.findViewById(R.id.tvCancel).performClick();
        waitFor(() -> started(MainActivity.class) && server.state().user("13800000002").modifyPass == 0);
    }

    @Test
    public void forcedPromptLeadsToAPasswordChangeThatLogsOut() throws Exception {
        submitLogin("13800000004", "abc12345");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ModifyPassDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // On the forced prompt cancel is hidden, so confirming is the only way on, and it opens
        // the password screen.
        assertEquals(View.GONE, prompt.findViewById(R.id.tvCancel).getVisibility());
        prompt.findViewById(R.id.tvConfirm).performClick();

        PasswordActivity password = startNext(PasswordActivity.class);
        ((EditText) password.findViewById(R.id.edtOld)).setText("abc12345");
        ((EditText) password.findViewById(R.id.edtNew)).setText("n3wPass");
        ((EditText) password.findViewById(R.id.edtNew2)).setText("n3wPass");
        click(password, R.id.tvSubmit);
        // The change is acknowledged with a support AlertDialog; confirming it logs the user out,
        // returns to login, and the server then holds the new password.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        confirmDialog();
        assertFalse(UserCenter.getInstance().isLogin());
        assertTrue(started(LoginActivity.class));
        assertEquals("n3wPass", server.state().user("13800000004").password);
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        MainActivity main = loginAs("13800000001", "123456");
        ((android.view.ViewGroup) ((LonelyCommonTabLayout) main.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(2).performClick();
        click(main, R.id.rivSetting);
        SettingActivity setting = startNext(SettingActivity.class);
        click(setting, R.id.tvLogout);
        confirmDialog();
        waitFor(() -> started(LoginActivity.class));
        assertFalse(UserCenter.getInstance().isLogin());
    }
}
