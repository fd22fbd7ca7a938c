/*
 * Acts as a single event hub that fans each kind of event out to its own list of registered
 * listeners: connection state, device group changes, link lifecycle, generic data, boolean flags
 * and text. Callers register and unregister listeners, and producers call the matching notify
 * method, which calls every listener in the order they were added, on the caller's thread. The six
 * lists are plain ArrayLists with no locking, so add, remove and notify on one list must not run
 * at the same time.
 */
package app.transfer.manager;

import android.util.Log;

import androidx.collection.SimpleArrayMap;

import app.connect.manager.DeviceManager;
import app.connect.model.ConnectInfo;

import com.pelnemex.common.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class NotifyManager {
    public static NotifyManager getInstance() {
        return InstanceHolder.a;
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    private List<ConnectionListener> connectionListeners = new ArrayList<>();

    public void addConnectionListener(ConnectionListener listener) {
        // The contains check uses equals, so registering the same listener twice keeps one entry
        // and it is called once per event.
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        // List.remove(Object) drops the first equal entry, and the add guard means there is at
        // most one.
        if (connectionListeners.contains(listener)) {
            connectionListeners.remove(listener);
        }
    }

    public void notifyConnected() {
        // A listener must not add or remove listeners of the same kind inside its callback, since
        // the for-each iterator over an ArrayList would then throw
        // ConcurrentModificationException.
        for (ConnectionListener l : connectionListeners) {
            l.onConnected();
        }
    }

    public void notifyDisconnected() {
        for(ConnectionListener l : connectionListeners){
            l.onDisconnected();
        }
    }

    public interface GroupListener {
        void onGroupChanged(SimpleArrayMap<String, ConnectInfo> map);
    }

    private List<GroupListener> groupListeners = new ArrayList<>();

    public void addGroupListener(GroupListener listener) {
        if (!groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }

    public void removeGroupListener(GroupListener listener) {
        if (groupListeners.contains(listener)) {
            groupListeners.remove(listener);
        }
    }

    public void notifyGroupChanged() {
        for (GroupListener l : groupListeners) {
            // The device map is fetched again for each listener and comes from DeviceManager, not
            // from the notifier's caller.
            l.onGroupChanged(DeviceManager.getInstance().getDevices());
        }
    }

    public interface LinkListener {
        void onLinkOpened(ConnectInfo connectInfo, boolean isServer);

        void onLinkClosed(ConnectInfo connectInfo, int reason);

        void onLinkAdded(ConnectInfo connectInfo);

        void onLinkBusyChanged(boolean isBusy);

    }

    private List<LinkListener> linkListeners = new ArrayList<>();

    public void addLinkListener(LinkListener l){
        if(!linkListeners.contains(l)){
            linkListeners.add(l);
        }
    }

    public void removeLinkListener(LinkListener l){
        if(linkListeners.contains(l)){
            linkListeners.remove(l);
        }
    }

    public void notifyLinkOpened(ConnectInfo connectInfo, boolean isServer) {
        // The current count of link listeners is logged before dispatch, which shows how many will
        // receive the event.
        Logger.debug("NotifyManager", "notifyOpenLink size:" + linkListeners.size());
        for (LinkListener l : linkListeners) {
            l.onLinkOpened(connectInfo, isServer);
        }
    }

    public void notifyLinkClosed(ConnectInfo connectInfo, int reason) {
        // This one logs through android.util.Log rather than Logger, so the message goes straight
        // to logcat.
        Log.d("NotifyManager","notifyCloseLink size:"+linkListeners.size());
        for (LinkListener l : linkListeners) {
            l.onLinkClosed(connectInfo,reason);
        }
    }

    public void notifyLinkAdded(ConnectInfo connectInfo) {
        for (LinkListener l : linkListeners) {
            l.onLinkAdded(connectInfo);
        }
    }

    public void notifyLinkBusyChanged(boolean isBusy){
        for(LinkListener l : linkListeners){
            l.onLinkBusyChanged(isBusy);
        }
    }

    public interface DataListener {
        /**
         * what picks the kind of payload, and data is passed on to listeners unchanged.
         */
        void onData(int what, Object data);
    }

    private List<DataListener> dataListeners = new ArrayList<>();

    public void addDataListener(DataListener l) {
        if (!dataListeners.contains(l)) {
            dataListeners.add(l);
        }
    }

    public void removeDataListener(DataListener l) {
        if (dataListeners.contains(l)) {
            dataListeners.remove(l);
        }
    }

    /**
     * If a listener throws, the loop stops and later listeners do not get this event.
     */
    public void notifyData(int what, final Object data) {

        for (DataListener l : dataListeners) {
            l.onData(what, data);
        }

    }

    public interface FlagListener {
        void onFlag(boolean flag);
    }

    private List<FlagListener> flagListeners = new ArrayList<>();

    public void addFlagListener(FlagListener l) {
        if (!flagListeners.contains(l)) {
            flagListeners.add(l);
        }
    }

    public void removeFlagListener(FlagListener l) {
        if (flagListeners.contains(l)) {
            flagListeners.remove(l);
        }
    }

    public void notifyFlag(boolean flag) {
        for (FlagListener l : flagListeners) {
            l.onFlag(flag);
        }
    }

    public interface TextListener {
        void onText(String text);
    }

    private List<TextListener> textListeners = new ArrayList<>();

    public void addTextListener(TextListener l) {
        if (!textListeners.contains(l)) {
            textListeners.add(l);
        }
    }

    public void removeTextListener(TextListener l) {
        if (textListeners.contains(l)) {
            textListeners.remove(l);
        }
    }

    /**
     * The text is passed unchanged, including null, so listeners must handle whatever the producer
     * sends.
     */
    public void notifyText(String text) {
        for (TextListener l : textListeners) {
            l.onText(text);
        }
    }

    private static class InstanceHolder {
        public static final NotifyManager a = new NotifyManager();
    }
}
