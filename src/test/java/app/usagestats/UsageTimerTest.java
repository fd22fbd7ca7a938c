package app.usagestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.ServerFacade;
import app.host.Host;

import com.pelnemex.airmorenew.ui.activity.HomeActivity;

import example.vendor.support.RemoteServiceStub;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsageTimerTest {
    private RemoteServiceStub server;

    @Before
    public void setUp() throws Exception {
        // Each test has its own stub server.
        server = new RemoteServiceStub().start();
        // This must be set before the activity starts, or the app posts elsewhere.
        ServerFacade.serverUrl = server.getApiUrl();
    }

    @After
    public void tearDown() {
        // Stopping the server after every test leaves the next test to start its own.
        server.stop();
    }

    @Test
    public void homePostsUsageStatistics() throws Exception {
        Host host = new Host();
        host.launch(HomeActivity.class);
        // Posting happens in the background, so the test waits up to 10 s for the first one.
        host.await(() -> !server.getPosts("usage").isEmpty(), 10000);
        Map<String, String> usage = server.getPosts("usage").get(0).params;
        assertEquals("1.0.0", usage.get("version"));
        // The times are parsed as longs; the end may equal the start, but never precede it.
        assertTrue(Long.parseLong(usage.get("end_time")) >= Long.parseLong(usage.get("start_time")));
    }
}
