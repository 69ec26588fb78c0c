package com.syterio.android.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.blankj.utilcode.util.SPStaticUtils;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.environment.EnvConfigLoader;
import com.syterio.android.business.controls.environment.Environment;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.HttpUtils;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.host.AppTest;
import com.syterio.android.main.activity.LoginActivity;
import com.syterio.android.main.activity.ProtocolActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The environment config, the login state and the re-login rule that every screen rests on. */
public class BusinessTest extends AppTest {

    /**
     * Builds a user with only the uid set, enough for the tests that store and clear the login.
     */
    private static ModelUser user(int uid) {
        ModelUser user = new ModelUser();
        user.uid = uid;
        return user;
    }

    @Test
    public void environmentIsCopiedReadChangedAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file already exists before this test writes anything, so it is in place once the
        // Application has started.
        assertTrue(new File(app.getFilesDir(), "environment_config.xml").exists());
        assertEquals("DEV", AppConfig.env.getCurrEnvironment());
        assertEquals("http://127.0.0.1:18080/", AppConfig.getInstance().serverAddress);

        Environment env = AppConfig.env;
        env.setCurrEnvironment("TEST");
        assertTrue(EnvConfigLoader.writeEnvConfigXml(env));
        // Calling init again reads the written XML back from disk, so "TEST" and its URL come from
        // the file rather than the in-memory Environment.
        Environment again = EnvConfigLoader.init(app);
        assertEquals("TEST", again.getCurrEnvironment());
        assertEquals("http://localhost:18080/", again.getCurrServerURL());
        assertEquals(4, again.getServerURLs().size());
    }

    @Test
    public void environmentUrlWithAnAmpersandIsReadBackWhole() throws Exception {
        Environment env = AppConfig.env;
        // The ampersand has to survive the XML round trip; the assertions require the whole URL
        // and all 4 entries to come back.
        env.getServerURLs().get(0).configValue = "http://127.0.0.1:18080/?a=1&b=2";
        assertTrue(EnvConfigLoader.writeEnvConfigXml(env));
        Environment again = EnvConfigLoader.init(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:18080/?a=1&b=2", again.getCurrServerURL());
        assertEquals(4, again.getServerURLs().size());
    }

    @Test
    public void loginKeepsTheProfileTheServerAnswered() throws Exception {
        submitLogin("13800000002", "123456");
        // Login answers over the network, so the looper is idled until isLogin turns true.
        waitFor(() -> UserCenter.getInstance().isLogin());
        assertEquals("李娜", UserCenter.getInstance().getModelUser().name);
        assertEquals(10002, UserCenter.getInstance().getModelUser().uid);
    }

    @Test
    public void loginIsKeptAcrossRestartsUntilLogout() {
        UserCenter.getInstance().login(user(7));
        // The uid is kept in the "Uid" preference, which reads -1 once the login state is cleared.
        assertEquals(7, SPStaticUtils.getInt("Uid"));
        assertTrue(UserCenter.getInstance().isLogin());
        UserCenter.getInstance().clearLoginState();
        assertFalse(UserCenter.getInstance().isLogin());
        assertEquals(-1, SPStaticUtils.getInt("Uid"));
    }

    @Test
    public void expiredLoginClearsTheStateAndOpensLoginAlone() {
        UserCenter.getInstance().login(user(424242));
        // ApiCallBack is given this activity as its host; any screen other than login serves.
        Activity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        HttpUtils.companyList().subscribe(new ApiCallBack<ArrayList<ModelCompany>>(activity) {
            @Override
            public void onNext(ArrayList<ModelCompany> companies) {
            }
        });
        waitFor(() -> !UserCenter.getInstance().isLogin());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking lets other flags be present, but both NEW_TASK and CLEAR_TASK must be set, so
        // the login screen opens alone in a new task.
        assertEquals(flags, login.getFlags() & flags);
    }
}
