/*
 * Performs the link step for the task's peer by passing its ConnectInfo to the shared
 * DeviceLinkManager.
 */
package app.transfer.fragment;

import app.transfer.manager.DeviceLinkManager;

class UserItemConnectTask implements Runnable {
    final UserItemTask task;

    UserItemConnectTask(UserItemTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DeviceLinkManager.getInstance().onDeviceLinked(task.connectInfo);
    }
}
