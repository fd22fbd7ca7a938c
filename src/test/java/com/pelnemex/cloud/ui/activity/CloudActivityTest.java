package com.pelnemex.cloud.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import app.host.Host;

import com.pelnemex.cloud.bean.NodeBean;
import com.airmore.R;
import com.pelnemex.cloud.ui.view.CloudListView;
import com.pelnemex.cloud.ui.view.constant.WebUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud screens, which nothing in the app starts (the cloud's server and sign-in are not part of the project):
 * started here by their intents, showing what the intent hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {

    @Test
    public void listsPickACopyOrMoveTargetFolder() throws Exception {
        Host host = new Host();
        CloudHomeActivity home = host.launch(CloudHomeActivity.class);
        // The toolbar is absent until a progress update arrives.
        assertNull(host.find("layout_cloud_toolbar"));
        home.updateProgress(2, 5);
        assertNotNull(host.find("layout_cloud_toolbar"));
        host.click("tv_cloud_copy");
        // Copy opens a picker whose title is found by its text; confirming returns to the home
        // page.
        assertNotNull(host.find("Copy to"));
        host.click("tv_confirm");
        assertSame(home, host.top());

        CloudListActivity list = (CloudListActivity) host.launch(
                new Intent(host.app, CloudListActivity.class).putExtra("TYPE_CLASS", 3));
        assertEquals(3, ((CloudListView) list.presenter).listType);
        list.updateProgress(1, 4);
        host.click("tv_cloud_move");
        // In move mode the confirm button reads "Move".
        assertEquals("Move", ((TextView) host.find("tv_confirm")).getText().toString());
        assertNotNull(host.find("Move to"));
        // Back closes the picker and leaves the list on top.
        host.back();
        assertSame(list, host.top());
    }

    @Test
    public void photoPageIsTitledByItsFolderAndNeedsOne() throws Exception {
        Host host = new Host();
        NodeBean folder = new NodeBean();
        folder.setTitle("Holiday 2019");
        CloudPhotoActivity photos = (CloudPhotoActivity) host.launch(
                new Intent(host.app, CloudPhotoActivity.class).putExtra("PARENT_DATA", folder));
        assertNotNull(host.find("Holiday 2019"));

        // Without PARENT_DATA no new photo page comes up: the titled one stays on top.
        host.launch(new Intent(host.app, CloudPhotoActivity.class));
        assertSame(photos, host.top());

        PictureWrapActivity wrap = host.launch(PictureWrapActivity.class);
        assertNotSame(photos, wrap);
        // Back from the wrap page returns to the photo page beneath it.
        host.click("iv_back");
        assertSame(photos, host.top());
    }

    @Test
    public void webPageOpensTheRouteInTheUsersLanguage() throws Exception {
        Host host = new Host();
        host.launch(new Intent(host.app, WebPageActivity.class).putExtra("HOME_ROUTE", "route_vip_buy"));
        WebView page = (WebView) host.top().findViewById(R.id.wv_page);
        // A known route opens its own address; the English locale adds lang=en.
        assertEquals(WebUrls.VIP_BUY_URL + "?lang=en", shadowOf(page).getLastLoadedUrl());

        host.launch(new Intent(host.app, WebPageActivity.class).putExtra("HOME_ROUTE", "files"));
        page = (WebView) host.top().findViewById(R.id.wv_page);
        // Any other route is put after # on the home address, followed by the language.
        assertEquals(WebUrls.HOME_URL + "#files?lang=en", shadowOf(page).getLastLoadedUrl());
    }
}
