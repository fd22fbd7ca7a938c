/*
 * Process-wide registry that fans named events out to registered listeners and holds a connected
 * flag set from outside. Registration and dispatch share a lock on the listener list, and
 * duplicate registrations are ignored.
 */
package app.cache;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {
    private List<Listener> listeners = new ArrayList<>();
    private boolean connected = false;

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return RegistryHolder.instance;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Calls each listener in registration order while holding the list lock; data is passed
     * unchecked, so every listener receives it whatever its declared type parameter.
     */
    public <T> void dispatch(String event, T data) {
        synchronized (listeners) {
            for (Listener l : listeners) {
                if (l != null) {
                    l.onEvent(event, data);
                }
            }
        }
    }

    public void setWatching(boolean watching) {
    }

    public void setActive(boolean active) {
    }

    public void setSilent(boolean silent) {
    }

    public void addListener(Listener<?> listener) {
        if (listener == null) return;
        synchronized (listeners) {
            // Equality is by equals, so adding the same listener twice keeps a single entry.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void removeListener(Listener<?> listener) {
        if (listener == null) return;
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    private static class RegistryHolder {
        public static final ListenerRegistry instance = new ListenerRegistry();
    }

    public interface Listener<Data> {
        void onEvent(String event, Data data);
    }
}
