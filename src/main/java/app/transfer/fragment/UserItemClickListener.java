/*
 * Turns a tap on a found peer into a background connection attempt. It takes the ConnectInfo at
 * the tapped position from the fragment's adapter and runs a UserItemTask for it on TaskExecutor.
 */
package app.transfer.fragment;

import android.view.View;
import android.widget.AdapterView;

import app.connect.model.ConnectInfo;
import com.pelnemex.common.thread.TaskExecutor;

class UserItemClickListener implements AdapterView.OnItemClickListener {

    final RadarScanFragment fragment;


    UserItemClickListener(RadarScanFragment radarScanFragment){
        this.fragment = radarScanFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        final ConnectInfo connectInfo = (ConnectInfo) fragment.userAdapter.getItems().get(position);
        TaskExecutor.getInstance().execute(new UserItemTask(this,connectInfo));
    }

}
