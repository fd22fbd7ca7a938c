/*
 * Links a tapped device, choosing by device type and version between adding it directly to
 * ConnectedDeviceManager and a connection run through ConnectRunnable.
 */
package app.transfer.radar;

import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfo;
import app.file.util.AppInfo;

class LinkRunnable implements Runnable {
    final ConnectInfo connectInfo;

    LinkRunnable(DeviceClickListener deviceClickListener, ConnectInfo connectInfo) {
        this.connectInfo = connectInfo;
    }

    @Override
    public void run() {
        // Type 2 below version 34 and type 1 below version 2 take the direct path; type 2 at
        // version 34 goes to ConnectRunnable.
        if (connectInfo.deviceType == 2
                && connectInfo.versionNumber < 34) {
            ConnectedDeviceManager.getInstance().addDevice(connectInfo, true);
        } else if (connectInfo.deviceType == 1
                && connectInfo.versionNumber < 2) {
            ConnectedDeviceManager.getInstance().addDevice(connectInfo, true);
        } else {
            //发起连接
            AppInfo.ConfigHolder.getConfig().execute(new ConnectRunnable(this));
        }
    }
}
