/*
 * Wraps one partial wake lock that keeps the CPU running while the screen may turn off. init
 * creates the lock from the system PowerManager, and acquireWakeLock and release then hold and
 * drop it. Both do nothing until init has run.
 */
package app.transfer.manager;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockManager {
    PowerManager.WakeLock wakeLock;

    public static WakeLockManager getInstance() {
        return WakeLockManager.InstanceHolder.a;
    }

    public void init(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The tag only labels the lock in system diagnostics. Calling init again replaces the
        // field, and a lock held before is no longer reachable here.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeUpManager");
    }

    public void release(){
        Log.d("WakeUpManager","release");
        if (wakeLock != null) {
            // Release is skipped when the lock is not held. Wake locks count references by
            // default, so after two acquires one release leaves it held.
            if(wakeLock.isHeld()){
                wakeLock.release();
            }
        }
    }

    public void acquireWakeLock() {
        Log.d("WakeUpManager","wakeUp");
        if (wakeLock != null) {
            // Acquiring with no timeout keeps the CPU awake until release is called.
            wakeLock.acquire();
        }
    }

    private static class InstanceHolder {
        public static final WakeLockManager a = new WakeLockManager();
    }
}
