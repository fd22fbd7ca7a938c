package com.pelnemex.airmorenew.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearnMoreActivityTest {

    @Test
    public void guideOpensFromToolsPage() throws Exception {
        Host host = new Host();
        host.launch(HomeActivity.class);
        host.click("tv_tab_tools");
        host.click("rl_use_guide");
        LearnMoreActivity guide = (LearnMoreActivity) host.top();
        assertEquals("User guide", guide.presenter.titleView.getText().toString());
        // The guide is a page bundled in the app's assets, not a web address.
        assertEquals("file:///android_asset/guide.html", shadowOf(guide.presenter.webView).getLastLoadedUrl());
        host.click("iv_back");
        assertTrue(host.top() instanceof HomeActivity);
    }
}
