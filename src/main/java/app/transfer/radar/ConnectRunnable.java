/*
 * Reports the LinkRunnable's ConnectInfo to DeviceLinkManager as a linked device when run.
 */
package app.transfer.radar;

import app.transfer.manager.DeviceLinkManager;

class ConnectRunnable implements Runnable {
    final LinkRunnable linkRunnable;

    ConnectRunnable(LinkRunnable linkRunnable) {
        this.linkRunnable = linkRunnable;
    }

    @Override
    public void run() {
        DeviceLinkManager.getInstance().onDeviceLinked(linkRunnable.connectInfo);
    }
}
