package com.pelnemex.airmorenew.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.widget.EditText;
import android.widget.TextView;

import app.host.Host;

import com.airmore.R;
import com.pelnemex.airmorenew.helper.HotspotConfig;
import com.pelnemex.airmorenew.ui.broadcast.WifiDirectBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotspotActivityTest {

    @Test
    public void hotspotScreenStartsAGroupShowsItAndSavesANewNameAndPassword() throws Exception {
        Host host = new Host();
        // The receiver holds its group statically; clearing it makes what the screen shows come
        // from the group set up below.
        WifiDirectBroadcastReceiver.clearGroup();
        WifiP2pManager p2p = (WifiP2pManager) host.app.getSystemService(Context.WIFI_P2P_SERVICE);
        WifiP2pGroup group = new WifiP2pGroup();
        shadowOf(group).setNetworkName("DIRECT-x1-AirMore");
        shadowOf(group).setPassphrase("k3Ty8sQa");
        shadowOf(group).setIsGroupOwner(true);
        // The shadow returns this group only for requests made on the channel initChannel gives
        // back.
        shadowOf(p2p).setGroupInfo(WifiDirectBroadcastReceiver.initChannel(host.app, p2p), group);

        host.launch(HomeActivity.class);
        host.click("tv_tab_tools");
        host.click("Hotspot");
        assertTrue(host.top() instanceof HotspotActivity);
        // Give the screen 1.5 s to fetch and show the group.
        host.pump(1500);
        assertEquals("DIRECT-x1-AirMore", ((TextView) host.find("tv_ap_name")).getText().toString());
        assertEquals("k3Ty8sQa", ((TextView) host.find("tv_ap_pwd")).getText().toString());
        assertTrue(WifiDirectBroadcastReceiver.isGroupOwner());
        assertNotNull(host.find("btn_ap_close"));

        // The settings page is started directly by its intent.
        host.launch(new Intent(host.app, ApSetActivity.class));
        ((EditText) host.find("et_ap_set_name")).setText("Office AP");
        ((EditText) host.find("et_ap_set_pwd")).setText("12345678");
        host.click("btn_save_person_ap");
        assertTrue(host.top() instanceof HotspotActivity);
        assertEquals("Office AP", ((TextView) host.find("tv_ap_name")).getText().toString());
        // The password lands in the "apinfo" preferences under "appwd".
        assertEquals("12345678", host.app.getSharedPreferences("apinfo", Context.MODE_PRIVATE).getString("appwd", null));

        host.click("btn_ap_close");
        // Closing removes the group and the screen switches to its start button.
        assertFalse(WifiDirectBroadcastReceiver.isGroupFormed());
        assertNotNull(host.find("btn_ap_start"));
    }

    @Test
    public void apSetKeepsTheOldNameWhenTheNewOneIsTooLongOrThePasswordTooShort() throws Exception {
        Host host = new Host();
        host.launch(HomeActivity.class);
        // The saved name is element 0 and the password element 1; they are compared after each
        // refused save.
        String[] before = HotspotConfig.getInstance().getApInfo();
        host.launch(new Intent(host.app, ApSetActivity.class));
        EditText name = (EditText) host.find("et_ap_set_name");
        EditText password = (EditText) host.find("et_ap_set_pwd");
        // A 7-character password disables Save; 8 characters is accepted.
        password.setText("1234567");
        assertFalse(host.find("btn_save_person_ap").isEnabled());

        password.setText("12345678");
        // This name is 17 characters long and is refused with a toast, leaving the page open and
        // the name unchanged.
        name.setText("A-name-of-17-char");
        host.click("btn_save_person_ap");
        assertEquals(host.app.getString(R.string.person_ap_name_length), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof ApSetActivity);
        assertEquals(before[0], HotspotConfig.getInstance().getApInfo()[0]);

        // a name typed after a too-short password turns Save back on; the password is still refused
        password.setText("1234567");
        name.setText("Office AP 2");
        host.click("btn_save_person_ap");
        assertEquals(host.app.getString(R.string.person_ap_pwd_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before[1], HotspotConfig.getInstance().getApInfo()[1]);
    }
}
