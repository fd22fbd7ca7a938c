package app.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ReceivedTextGuardTest {

    @Test
    public void matchesOnlyTheLastTextAndForgetsItAfterThirtySeconds() {
        ReceivedTextGuard guard = ReceivedTextGuard.getInstance();
        guard.remember("qr-id-1");
        guard.remember("qr-id-2");
        assertFalse(guard.matchesLast("qr-id-1"));
        assertTrue(guard.matchesLast("qr-id-2"));
        assertFalse(guard.matchesLast(""));

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(guard.matchesLast("qr-id-2"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(guard.matchesLast("qr-id-2"));
    }
}
