package com.pelnemex.airmorenew.dialog2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.host.Host;

import com.pelnemex.cloud.ui.activity.PictureWrapActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SD card access hint, which nothing in the app shows: shown here over a screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class ExtSdDialogTest {

    @Test
    public void asksForTheSdCardAndReportsTheAnswer() throws Exception {
        Host host = new Host();
        // The dialog needs a running activity of the app to show over.
        ExtSdDialog dialog = new ExtSdDialog(host.launch(PictureWrapActivity.class));
        AtomicBoolean confirmed = new AtomicBoolean();
        dialog.setConfirmListener(v -> confirmed.set(true));
        dialog.show();
        assertNotNull(host.find("Allow access to the SD card to manage its files"));
        // The confirm tap only has to reach the listener. Dismissing the dialog is checked through
        // the close icon.
        host.click("tv_confirm");
        assertTrue(confirmed.get());
        host.click("iv_cancel");
        assertFalse(dialog.isShowing());
    }
}
