package com.pelnemex.airmorenew.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.config.ServerFacade;
import app.host.Host;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog2.UpdateDialog;

import example.vendor.support.RemoteServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private RemoteServiceStub server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = new RemoteServiceStub().start();
        // The stub starts fresh for each test, and the static server URL must point at it before
        // the app is launched so that the update request goes to it.
        ServerFacade.serverUrl = server.getApiUrl();
        host = new Host();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensFromToolsPageAndSideMenuSharesAndFindsNoNewerVersion() {
        host.launch(HomeActivity.class);
        host.click("tv_tab_tools");
        host.click("rl_about");
        assertTrue(host.top() instanceof AboutActivity);
        assertEquals("Version 1.0.0", ((TextView) host.find("tv_version")).getText().toString());

        host.click("rl_update");
        // The update check answers off the main thread, so poll for its toast for up to 10 s
        // instead of reading it at once.
        host.await(() -> host.app.getString(R.string.update_latest).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Nothing is published to the stub here, so the check ends with the "latest" toast and no
        // update dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("update", server.getPosts("update").get(0).getAction());

        host.click("rl_share");
        // Each intent the app sends outside is appended to host.outside, so the newest is the last
        // entry; the share is wrapped in a chooser.
        Intent share = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        host.click("rl_hot_app");
        assertEquals(Intent.ACTION_VIEW, host.outside.get(host.outside.size() - 1).getAction());

        host.click("iv_back");
        assertTrue(host.top() instanceof HomeActivity);
        host.swipe("right");
        host.click("rl_menu_about");
        assertTrue(host.top() instanceof AboutActivity);
    }

    @Test
    @Config(qualifiers = "+zh-rCN")
    public void chineseAboutOpensPrivacyPolicyAndTerms() {
        host.launch(HomeActivity.class);
        host.click("tv_yes"); // the terms dialog of a phone in mainland China
        host.click("tv_tab_tools");
        host.click("rl_about");
        host.click("tv_privacy");
        LearnMoreActivity page = (LearnMoreActivity) host.top();
        assertEquals("爱莫助手隐私政策", page.presenter.titleView.getText().toString());
        // Under zh-rCN the two links open the Chinese titles and these pages.
        assertEquals("https://docs.example/security", shadowOf(page.presenter.webView).getLastLoadedUrl());
        host.back();
        host.click("tv_service");
        page = (LearnMoreActivity) host.top();
        assertEquals("爱莫助手服务条款", page.presenter.titleView.getText().toString());
        assertEquals("https://docs.example/terms", shadowOf(page.presenter.webView).getLastLoadedUrl());
    }
}
