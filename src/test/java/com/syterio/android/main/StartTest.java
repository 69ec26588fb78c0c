/*
 * Drives the launcher screen through each of its outcomes. A tap with the terms box unchecked
 * shows a dialog message and keeps the screen open. A tap with the box checked stores the
 * "startup" preference and moves on to login. A stored preference makes the screen finish at once
 * and open login. The terms link opens the agreement screen.
 */
package com.syterio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.blankj.utilcode.util.SPUtils;
import com.syterio.android.host.AppTest;
import com.syterio.android.main.activity.LoginActivity;
import com.syterio.android.main.activity.ProtocolActivity;
import com.syterio.android.main.activity.StartupActivity;

import org.junit.Test;

/** J1 intro and terms, J2 the service agreement. */
public class StartTest extends AppTest {

    @Test
    public void launcherAsksForTheTermsThenOpensLogin() throws Exception {
        Activity startup = launch();
        assertTrue(startup instanceof StartupActivity);

        click(startup, R.id.imgStart);
        assertEquals("请同意并勾选使用条款", dialogText(com.syterio.android.business.R.id.tvMsg));
        // The refused tap must leave the screen running, since only a checked box lets the next
        // tap through.
        assertFalse(startup.isFinishing());

        ((CheckBox) startup.findViewById(R.id.cb)).setChecked(true);
        // This is the same button tapped a second time, now with the box checked above, so this
        // time the tap goes through.
        click(startup, R.id.imgStart);
        // The test below pre-sets this same preference, so the two tests cover both sides of one
        // stored flag.
        assertTrue(SPUtils.getInstance().getBoolean("startup"));
        startNext(LoginActivity.class);
        assertTrue(startup.isFinishing());
    }

    @Test
    public void returningUserSkipsTheIntro() throws Exception {
        // The flag is written before launch so the screen reads it while starting up and finishes
        // without any tap.
        SPUtils.getInstance().put("startup", true);
        Activity startup = launch();
        assertTrue(startup.isFinishing());
        startNext(LoginActivity.class);
    }

    @Test
    public void termsOpenTheServiceAgreement() throws Exception {
        Activity startup = launch();
        click(startup, R.id.tvTerms);
        Activity protocol = startNext(ProtocolActivity.class);
        // The agreement body is checked only by its opening text, so the rest of the text can
        // change freely.
        assertTrue(text(protocol, R.id.tvContent).startsWith("欢迎使用企业订餐平台"));
    }
}
