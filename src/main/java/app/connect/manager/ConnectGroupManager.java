/*
 * Collects link events for a fixed list of devices and, once every listed device has reported one,
 * broadcasts the current wake-lock busy state and stops listening. The constructor registers the
 * listener at once, so events may arrive before doLink runs. doLink hands one authorization check
 * per device to the configured executor.
 */
package app.connect.manager;

import androidx.collection.SimpleArrayMap;

import android.util.Log;

import app.connect.model.ConnectInfo;
import app.file.util.AppInfo;
import app.transfer.manager.NotifyManager;
import app.transfer.manager.PersistDataManager;

import com.pelnemex.common.logger.Logger;

import java.util.List;

public class ConnectGroupManager {

    List<ConnectInfo> deviceList;

    /**
     * Keyed by uniqueId, so repeated events for one device count once.
     */
    private SimpleArrayMap<String, ConnectInfo> joinedDevices = new SimpleArrayMap<String,ConnectInfo>();

    public ConnectGroupManager(List<ConnectInfo> deviceList) {
        this.deviceList = deviceList;
        deviceList.size();

        NotifyManager.getInstance().addLinkListener(eventListener);
    }

    NotifyManager.LinkListener eventListener = new NotifyManager.LinkListener() {
        @Override
        public void onLinkClosed(ConnectInfo device, int errorType) {
            if (deviceList == null) {
                return;
            }
            // Closed links count as joined too, so the group can finish even when a device fails.
            tryAddDevice(device,deviceList.size());
        }

        @Override
        public void onLinkAdded(ConnectInfo device) {
            if (deviceList == null) {
                return;
            }
            tryAddDevice(device,deviceList.size());
        }

        @Override
        public void onLinkOpened(ConnectInfo device, boolean force) {
            if (deviceList == null) {
                return;
            }
            tryAddDevice(device,deviceList.size());
        }

        @Override
        public void onLinkBusyChanged(boolean isBusy) {

        }
    };

    private void tryAddDevice(ConnectInfo device,int totalSize){
        if(!joinedDevices.containsKey(device.uniqueId)){
            joinedDevices.put(device.uniqueId,device);
            // The size is taken at call time; with three devices, the third distinct uniqueId
            // triggers the broadcast and then the listener is removed.
            if(joinedDevices.size()==totalSize){
                Logger.debug("ConnectGroupManager" ,"join group over send Bus!");
                NotifyManager.getInstance().notifyLinkBusyChanged(PersistDataManager.getInstance().isWakeLocked);
                NotifyManager.getInstance().removeLinkListener(eventListener);
            }
        }
    }

    public void doLink(){
        Log.d("ConnectGroupManager", "ConnectedDevice doLink listSize:" + deviceList.size());
        // One task is queued per device, in list order.
        for (final ConnectInfo device : deviceList) {

            AppInfo.ConfigHolder.getConfig().execute(new Runnable() {
                @Override
                public void run() {
                    ConnectedDeviceManager.getInstance().checkAuthorization(device);
                }
            });
        }
    }
}
