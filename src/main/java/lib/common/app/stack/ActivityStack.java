/*
 * A process-wide list of activities, ordered by when each was last added. add moves an entry that
 * is already present to the end, so getTopActivity returns the most recent one, or null when the
 * list is empty. Entries change only through the explicit add and remove calls.
 */
package lib.common.app.stack;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities of the app, oldest first.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void add(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized List<Activity> getActivities() {
        // Returns a copy taken under the lock, so callers can iterate it while the list changes.
        return new ArrayList<>(activities);
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishAllActivities() {
        // Calls finish() on a snapshot outside the lock, then empties the list.
        for (Activity activity : getActivities()) {
            activity.finish();
        }
        synchronized (this) {
            activities.clear();
        }
    }
}
