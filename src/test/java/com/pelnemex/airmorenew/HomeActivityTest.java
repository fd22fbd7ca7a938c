package com.pelnemex.airmorenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import app.host.Host;

import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmorenew.activity.HomeDelegate;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithFivePagesAndTheWebServer() throws Exception {
        // TestGlobalApplication is a GlobalApplication, so getInstance is the running application.
        assertSame(GlobalApplication.getInstance(), RuntimeEnvironment.getApplication());
        Host host = new Host();
        HomeActivity home = host.launch(HomeActivity.class);
        HomeDelegate<?> delegate = (HomeDelegate<?>) home.presenter;
        assertEquals(5, delegate.pagerAdapter.getCount());
        // The starting screen is hidden once 2.5 s have been pumped.
        host.pump(2500);
        assertEquals(View.GONE, delegate.rlStarting.getVisibility());

        int code = host.call(() -> {
            HttpURLConnection c = null;
            // The server may still be binding: up to 100 tries, 100 ms apart, about 10 s in all.
            for (int i = 0; i < 100 && c == null; i++) {
                try {
                    c = (HttpURLConnection) new URL("http://127.0.0.1:" + WebService.port + "/").openConnection();
                    // openConnection does not connect; asking for the code does, and throws while
                    // nothing listens.
                    c.getResponseCode();
                } catch (java.io.IOException e) {
                    // A failed try is forgotten, so the loop goes on.
                    c = null;
                    Thread.sleep(100);
                }
            }
            assertNotNull(c);
            return c.getResponseCode();
        });
        assertEquals(200, code);
    }
}
