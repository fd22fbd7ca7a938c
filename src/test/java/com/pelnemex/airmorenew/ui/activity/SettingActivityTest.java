package com.pelnemex.airmorenew.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.connect.model.ConnectInfo;
import app.host.Host;

import com.pelnemex.airmorenew.update.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void opensFromToolsPageAndChangesWhatSettingsManagerHolds() throws Exception {
        Host host = new Host();
        host.launch(HomeActivity.class);
        host.click("tv_tab_tools");
        host.click("iv_setting");
        assertTrue(host.top() instanceof SettingActivity);
        SettingsManager settings = SettingsManager.getInstance();

        CheckBox keepScreenOn = (CheckBox) host.find("cb_keep_screen_on");
        // Compare against the value the setting has now rather than a fixed one, since it is held
        // by the SettingsManager singleton.
        boolean before = settings.isKeepScreenOn();
        assertEquals(before, keepScreenOn.isChecked());
        host.click("cb_keep_screen_on");
        assertEquals(!before, settings.isKeepScreenOn());

        ((Spinner) host.find("sp_play_mode")).setSelection(2);
        // The spinner's selection listener runs on a later pass of the main looper; pump runs it
        // before the mode is read.
        host.pump();
        assertEquals(2, settings.getMusicPlayMode());

        ((EditText) host.find("et_user_name")).setText("Tester");
        // The typed name is checked only after leaving the page.
        host.click("iv_back");
        assertTrue(host.top() instanceof HomeActivity);
        assertEquals("Tester", settings.getUserName());
        host.swipe("right");
        assertEquals("Tester", ((TextView) host.find("tv_menu_user")).getText().toString());
        // the name the radar packet carries to the other phone
        assertEquals("Tester", ConnectInfo.createFromCurrent().showName);
    }
}
