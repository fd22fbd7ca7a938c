/*
 * Handles taps on radar device entries: the view's tag must be a ConnectInfo, which is linked on
 * the LINK_DEVICE executor while the fragment's loading indicator is turned on.
 */
package app.transfer.radar;

import android.util.Log;
import android.view.View;

import app.connect.model.ConnectInfo;

import com.pelnemex.common.thread.TaskExecutor;

class DeviceClickListener implements View.OnClickListener {
    final RadarScanFragment fragment;

    DeviceClickListener(RadarScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Log.d("RadarScanFragment", "点击链接");
        // Views without a ConnectInfo tag are ignored, and no loading is shown.
        if (v.getTag() == null || !(v.getTag() instanceof ConnectInfo)) {
            return;
        }
        final ConnectInfo connectInfo = (ConnectInfo) v.getTag();
        Log.d("RadarScanFragment", "点击链接 connectInfo:" + connectInfo.toString());
        TaskExecutor.getExecutor("LINK_DEVICE").execute(new LinkRunnable(this, connectInfo));
        //打开loading
        fragment.presenter.setLoadingVisible(true);
    }
}
