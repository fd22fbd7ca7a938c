/*
 * Decides how a tapped peer gets connected. Older peers are added straight to
 * ConnectedDeviceManager; all others are handed to UserItemConnectTask on the configured executor.
 */
package app.transfer.fragment;

import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfo;
import app.file.util.AppInfo;

class UserItemTask implements Runnable{

    final ConnectInfo connectInfo;

    UserItemTask(UserItemClickListener listener, ConnectInfo info) {
        this.connectInfo = info;
    }

    @Override
    public void run() {
        final ConnectInfo connectInfo = this.connectInfo;
        // peers below the minimum version for their device type are added to the device manager directly
        boolean forced = false;
        // Type 2 at version 33 and type 1 at version 1 both take the direct path, while type 2 at
        // version 34 goes to the executor. Any other type always goes to the executor.
        if (connectInfo.deviceType == 2 && connectInfo.versionNumber < 34) {
            forced = true;
        } else if (connectInfo.deviceType == 1 && connectInfo.versionNumber < 2) {
            forced = true;
        }
        if(forced){
            ConnectedDeviceManager.getInstance().addDevice(connectInfo,true);
            return;
        }
        AppInfo.ConfigHolder.getConfig().execute(new UserItemConnectTask(this));
    }
}
