/*
 * Builds the radar scan screen: a sweep image that rotates while scanning, a match panel with six
 * user slots, a list of found peers, a Wi-Fi status banner and a loading overlay. Tapping a peer
 * hands it to UserItemClickListener, which starts the connection on a background thread. Tapping
 * the banner opens the system Wi-Fi settings. refreshWifiStatus uses views bound in initViews, so
 * it must not run before initViews.
 */
package app.transfer.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.transfer.adapter.ConnectListAdapter;
import app.transfer.manager.PersistDataManager;
import lib.app.mvp.view.BaseView;
import com.airmore.R;

public class RadarScanFragment extends BaseView {

    public ListView userList;
    public RelativeLayout scanLayout;
    public RelativeLayout matchUserLayout;
    ImageView scanImage;
    public LinearLayout changeWifiLayout;
    public TextView wifiTitleText;
    public TextView wifiText;
    public RelativeLayout user1Layout, user2Layout, user3Layout, user4Layout, user5Layout, user6Layout;
    private RelativeLayout loadingLayout;

    public ConnectListAdapter userAdapter;

    @Override
    public void initViews() {
        loadingLayout = findView(R.id.layout_loading);
        scanImage = findView(R.id.iv_scan_img);
        ImageView bgImage = findView(R.id.iv_radar_scan_bg);
        changeWifiLayout = findView(R.id.ll_changeWifi);
        wifiText = findView(R.id.tv_wifi);
        wifiTitleText = findView(R.id.tv_wifi_title);
        scanLayout = findView(R.id.layout_scan);
        // The screen starts in the scanning state: the scan panel is visible and the match panel
        // stays gone until a caller switches them.
        scanLayout.setVisibility(View.VISIBLE);
        matchUserLayout = findView(R.id.layout_match_user);
        matchUserLayout.setVisibility(View.GONE);
        userList = findView(R.id.lv_user);
        userAdapter = new ConnectListAdapter();
        userList.setAdapter(userAdapter);
        changeWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
        // The listener keeps a reference to this fragment so it can look up the tapped peer in
        // userAdapter by position.
        userList.setOnItemClickListener(new UserItemClickListener(this));
        user1Layout = findView(R.id.layout_user1);
        user2Layout = findView(R.id.layout_user2);
        user3Layout = findView(R.id.layout_user3);
        user4Layout = findView(R.id.layout_user4);
        user5Layout = findView(R.id.layout_user5);
        user6Layout = findView(R.id.layout_user6);

        // The pivot is the image's horizontal centre and bottom edge, so the sweep turns around
        // its lower middle. A linear interpolator, infinite repeat and 2000 ms per turn give a
        // steady 180 degrees per second.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(2000);
        // setAnimation only attaches the rotation; with no start time set, it begins the next time
        // the view is drawn.
        scanImage.setAnimation(rotateAnimation);
    }

    public void refreshWifiStatus() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The banner shows the not-connected texts when the radio is off, and also when the shared
        // PersistDataManager isActive flag is false even though Wi-Fi is on.
        if (!wifiManager.isWifiEnabled() || !PersistDataManager.getInstance().isActive) {//未连接wifi
            wifiTitleText.setText(R.string.no_wifi_title);
            wifiText.setText(R.string.wifi_no_connect);
        } else {
            // If the SSID is empty, both labels keep whatever text they had before; nothing is
            // cleared.
            if (!TextUtils.isEmpty(wifiManager.getConnectionInfo().getSSID())) {
                wifiTitleText.setText(R.string.now_wifi);
                // Android reports the SSID wrapped in double quotes, so a network reported with
                // quotes around Home shows as just Home.
                wifiText.setText(wifiManager.getConnectionInfo().getSSID().replace("\"", ""));//获取wifi名称
            }
        }
    }

    public void setLoadingVisible(boolean visible) {
        // Before initViews the overlay is still null, and the call returns without doing anything.
        if (null == loadingLayout) {
            return;
        }
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_radar_scan;
    }

}
