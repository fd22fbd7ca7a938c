/*
 * Forwards a newly linked device to ConnectedDeviceManager, which checks its authorization; it
 * adds no state or logic of its own.
 */
package app.transfer.manager;

import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfo;

public class DeviceLinkManager {
    public static DeviceLinkManager getInstance() {
        return InstanceHolder.a;
    }

    public void onDeviceLinked(ConnectInfo serverInfo) {
        ConnectedDeviceManager.getInstance().checkAuthorization(serverInfo);
    }

    private static class InstanceHolder {
        public static final DeviceLinkManager a = new DeviceLinkManager();
    }
}
