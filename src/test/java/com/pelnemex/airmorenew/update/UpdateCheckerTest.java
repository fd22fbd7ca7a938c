package com.pelnemex.airmorenew.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.config.ServerFacade;
import app.host.Host;

import com.pelnemex.airmorenew.dialog2.UpdateDialog;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;

import example.vendor.support.RemoteServiceStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private RemoteServiceStub server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = new RemoteServiceStub().start();
        // Point the app's update requests at this test's stub before launch.
        ServerFacade.serverUrl = server.getApiUrl();
        host = new Host();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // the vendor publishes the description of its latest version to the update server
    private void offer(String version, String url) throws Exception {
        // The description is a temporary XML file; version and url are inserted as given,
        // unescaped.
        File description = File.createTempFile("update", ".xml");
        description.deleteOnExit();
        Files.write(description.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>" + version
                + "</version><url>" + url + "</url><changelog><item lang=\"en\">Fixes</item></changelog></update>")
                .getBytes(StandardCharsets.UTF_8));
        server.publishUpdate(description);
    }

    @Test
    public void homeOffersNewerVersionAndInstallsIt() throws Exception {
        byte[] apk = "APK 1.2.0".getBytes();
        // putFile returns the address at which the stub serves these bytes; that address becomes
        // the offer's download url.
        offer("1.2.0", server.putFile("/download/AirMore.apk", apk));
        host.launch(HomeActivity.class);
        // Home checks for updates on launch in the background, so the dialog appears later.
        host.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000);
        assertEquals("New version 1.2.0", ((TextView) host.find("tv_title")).getText().toString());
        // With the running version 1.0.0 passed in, the cached answer is the published 1.2.0.
        assertEquals("1.2.0", UpdateChecker.cacheLatestVersion("1.0.0"));

        host.click("tv_yes");
        // The download runs in the background; the install intent is the first one sent outside.
        host.await(() -> !host.outside.isEmpty(), 10000);
        Intent install = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is saved in the app's external files folder as AirMore_<version>.apk.
        File file = new File(host.top().getExternalFilesDir(null), "AirMore_1.2.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aboutOffersThePublishedVersion() throws Exception {
        // The url is never followed: the dialog is dismissed.
        offer("1.2.0", "x");
        host.launch(HomeActivity.class);
        host.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000);
        // Declining on Home does not stop About from offering the same version again.
        host.click("tv_no");
        host.click("tv_tab_tools");
        host.click("rl_about");
        host.click("rl_update");
        // Also require isShowing, because the dismissed dialog from Home stays the latest dialog
        // until a new one appears.
        host.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("New version 1.2.0", ((TextView) host.find("tv_title")).getText().toString());
    }

    @Test
    public void homeSaysNothingWhenServerHoldsTheSameVersion() throws Exception {
        offer("1.0.0", "x");
        host.launch(HomeActivity.class);
        // Wait until the request has reached the stub, then allow a second for the answer to be
        // handled.
        host.await(() -> !server.getPosts("update").isEmpty(), 10000);
        host.pump(1000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // Unlike the check from About, the check Home makes on launch shows no toast when there is
        // nothing newer.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comparesVersionsNumberByNumber() {
        // Parts are compared as numbers, so 10 is greater than 9; this is
        // app.update.UpdateChecker, not the UpdateChecker of this package.
        assertTrue(app.update.UpdateChecker.compareVersion("1.10.0", "1.9.0") > 0);
        assertTrue(app.update.UpdateChecker.compareVersion("0.9.9", "1.0.0") < 0);
        assertEquals(0, app.update.UpdateChecker.compareVersion("1.0.0", "1.0.0"));
        // A version that is not numbered compares equal to 1.0.0.
        assertEquals(0, app.update.UpdateChecker.compareVersion("beta", "1.0.0"));
    }
}
