/*
 * Runs the connection screen, which shows the phone's Wi-Fi state, a web address and ways for a
 * browser to reach the phone's web service. initViews binds the layout views and wires the start
 * button to a Wi-Fi settings dialog. It also highlights the web address and hooks the home bar's
 * more icon to a popup that is built once. That popup opens either a connection-code dialog or an
 * IP dialog, both built from NetworkUtils values and WebService.port. The last dialog of each kind
 * is kept so dismissDialogs can close it, and initViews must run first because it sets the
 * activity every other method uses.
 */
package com.pelnemex.airmorenew.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.app.mvp.view.BaseView;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmorenew.g.i.titlebar.TopBarHolder;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.activity.HotspotActivity;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.ZoomExit.ZoomInExit;
import com.flyco.dialog.widget.base.BaseDialog;
import com.flyco.dialog.widget.popup.base.BasePopup;

public class ConnectWebFragment extends BaseView {

    public TopBarHolder homeBar;
    public ImageView connectToggle;
    public TextView wifiNameView;
    public TextView addressView;
    public TextView pcIpView;
    public LinearLayout disconnectLayout;
    public Button scanButton;
    public LinearLayout connectedLayout;
    public Button disconnectButton;
    public LinearLayout noNetworkLayout;
    public Button startButton;
    /**
     * Built on the first tap of the more icon and reused afterwards, so its anchor and style are
     * set only once.
     */
    private ConnectPopup connectPopup;
    /**
     * Each of these three fields holds only the most recently shown dialog of its kind; a new show
     * overwrites it, so an older dialog still on screen is no longer reachable from
     * dismissDialogs.
     */
    private ConnectInfoDialog codeDialog;
    private ConnectInfoDialog ipDialog;
    private WifiSettingsDialog wifiDialog;
    /**
     * Null until initViews runs; the show methods and startWithAnim all depend on it.
     */
    private Activity activity;
    private String TAG = "ConnectWebDlg";

    // Enlarges and darkens the web address inside the address text
    private void updateAddressHighlight() {
        String address = addressView.getText().toString().trim();
        int index = -1;
        String sub = null;
        // The first host is searched before the second, so if the text holds both, the first one
        // found here wins.
        int index1 = address.indexOf("web.airmore.com");
        if (index1 >= 0) {
            index = index1;
            sub = address.substring(index);
        } else {
            int index2 = address.indexOf("web.airmore.cn");
            if (index2 >= 0) {
                index = index2;
                sub = address.substring(index);
            }
        }
        // With no match, the text stays plain and unstyled.
        if (index < 0 || TextUtils.isEmpty(sub)) {
            return;
        }
        SpannableString spannableString = new SpannableString(address);
        // The end is index plus the tail's length, which is the text length, so the span runs to
        // the end of the text. For example, a 20-character text whose host starts at 5 is styled
        // from 5 to 20, including anything after the host.
        spannableString.setSpan(new RelativeSizeSpan(1.3f), index, sub.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), index, sub.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        addressView.setText(spannableString);
    }

    private void showConnectCodeDialog() {
        // The code itself comes from NetworkUtils; an empty result falls back to a dash
        // placeholder so the dialog never shows a blank.
        String code = NetworkUtils.encodeConnectCode(NetworkUtils.getIpAddress(activity), WebService.port, 2333);
        if (TextUtils.isEmpty(code)) {
            code = "- - - -";
        }
        SpannableString spannableString = new SpannableString(code);
        // The whole code, or the placeholder, is drawn at twice the normal size.
        spannableString.setSpan(new RelativeSizeSpan(2f), 0, code.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ConnectInfoDialog connectDialog = new ConnectInfoDialog(activity);
        connectDialog.setTitle(R.string.am_connect_code_title);
        connectDialog.setSpannableMessage(spannableString);
        connectDialog.setHint(R.string.am_connect_code_hint);
        connectDialog.showAnim(new BounceEnter())
                .dismissAnim(new ZoomInExit())
                .widthScale(0.7f)
                .show();
        // Kept only so dismissDialogs can close it later.
        codeDialog = connectDialog;
    }

    private void showIpDialog() {
        String ip = NetworkUtils.getIpAddress(activity);
        Logger.log(TAG, "showIPDialog IP: " + ip);
        String toShow = ip + ":" + WebService.port;
        if (TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip)) {
            toShow = "-.-.-.-";
        }
        ConnectInfoDialog ipDialog = new ConnectInfoDialog(activity);
        // Without a network, the title and hint setters are skipped. showNoNetwork swaps the text
        // for an image and a no-network hint, so the title keeps the layout's default.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            ipDialog.setTitle(R.string.am_connect_ip_title);
            ipDialog.setMessage(toShow);
            ipDialog.setHint(R.string.am_connect_ip_hint);
        } else {
            ipDialog.showNoNetwork();
        }

        ipDialog.showAnim(new BounceEnter())
                .dismissAnim(new ZoomInExit())
                .widthScale(0.7f)
                .show();
        // The field has to be qualified with this because the local variable of the same name
        // shadows it.
        this.ipDialog = ipDialog;
    }

    private void showWifiDialog() {
        WifiSettingsDialog wifiSettingsDialog = new WifiSettingsDialog(activity);
        wifiSettingsDialog.showAnim(new BounceEnter())
                .dismissAnim(new ZoomInExit())
                .widthScale(0.7f)
                .show();
        wifiDialog = wifiSettingsDialog;
    }

    /**
     * Any exception is printed and swallowed. Dialogs checked after the one that threw are then
     * left open.
     */
    public void dismissDialogs() {
        try {
            if (codeDialog != null && codeDialog.isShowing()) {
                codeDialog.dismiss();
            }
            if (ipDialog != null && ipDialog.isShowing()) {
                ipDialog.dismiss();
            }
            if (wifiDialog != null && wifiDialog.isShowing()) {
                wifiDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the bar layout does not shift. The
     * null check covers a host that returned no bar.
     */
    public void hideBar() {
        if (homeBar != null) {
            homeBar.moreIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void showBar() {
        if (homeBar != null) {
            homeBar.moreIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * overridePendingTransition has to follow startActivity to apply to that launch.
     */
    public void startWithAnim(Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conn_web;
    }

    @Override
    public void initViews() {
        super.initViews();
        activity = getActivity();
        // Casting to HomeActivity means any other host activity throws here. The returned bar may
        // be null, which is why later code checks it.
        homeBar = ((HomeActivity) getActivity()).getTransferPage();
        connectToggle = (ImageView) findView(R.id.iv_top_pic);
        wifiNameView = (TextView) findView(R.id.tv_wifi);
        disconnectLayout = (LinearLayout) findView(R.id.ll_disconnect);
        addressView = (TextView) findView(R.id.tv_conn_address);
        scanButton = (Button) findView(R.id.btn_scan);
        connectedLayout = (LinearLayout) findView(R.id.ll_connected);
        disconnectButton = (Button) findView(R.id.btn_disconnect);
        pcIpView = (TextView) findView(R.id.tv_pc_ip);
        noNetworkLayout = (LinearLayout) findView(R.id.ll_no_network);
        startButton = (Button) findView(R.id.btn_start);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWifiDialog();
            }
        });
        // Applied once to the text the layout holds at this point. Text set on addressView later
        // is not re-highlighted.
        updateAddressHighlight();
        if (homeBar != null) {
            homeBar.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is configured once: anchored under the more icon, slightly offset,
                    // with no dimming and no animations.
                    if (connectPopup == null) {
                        connectPopup = new ConnectPopup(activity);
                        connectPopup
                                .anchorView(homeBar.moreIcon)
                                .offset(-4, -3)
                                .dimEnabled(false)
                                .gravity(Gravity.BOTTOM)
                                .showAnim(null)
                                .dismissAnim(null);
                    }
                    connectPopup.show();
                }
            });
        }
    }

    /**
     * Offers the system Wi-Fi settings, the hotspot screen or cancel. Views are looked up in the
     * constructor, so onCreateView can attach listeners to fields that are already set.
     */
    class WifiSettingsDialog extends BaseDialog<WifiSettingsDialog> {

        private View rootView;
        private TextView wifiSetView;
        private TextView apSetView;
        private TextView cancelView;

        public WifiSettingsDialog(Context context) {
            super(context);
            init();
        }

        private void init() {
            rootView = View.inflate(mContext, R.layout.dialog_wifi_set, null);
            TextView titleView = ButterKnife.findById(rootView, R.id.tv_title);
            wifiSetView = ButterKnife.findById(rootView, R.id.tv_wifi_set);
            apSetView = ButterKnife.findById(rootView, R.id.tv_ap_set);
            cancelView = ButterKnife.findById(rootView, R.id.iv_cancel);
        }

        @Override
        public View onCreateView() {
            wifiSetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This intent action opens the system Wi-Fi settings screen.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

                    startWithAnim(intent);
                    // The dialog closes after the new screen is launched, so it is gone when the
                    // user comes back.
                    dismiss();
                }
            });
            apSetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, HotspotActivity
                            .class);

                    startWithAnim(intent);
                    dismiss();
                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return rootView;
        }

        @Override
        public void setUiBeforShow() {

        }

    }

    /**
     * Lets the user choose how to connect: by connection code or by IP address. The view is
     * inflated in onCreatePopupView, and setUiBeforShow attaches listeners to codeView and ipView,
     * so it relies on that inflation having already run.
     */
    class ConnectPopup extends BasePopup<ConnectPopup> {

        private TextView codeView;
        private TextView ipView;

        public ConnectPopup(Context context) {
            super(context);
            // A tap outside the popup closes it.
            setCanceledOnTouchOutside(true);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreatePopupView() {
            View popupView = View.inflate(mContext, R.layout.popup_conn, null);
            codeView = ButterKnife.findById(popupView, R.id.tv_conn_code);
            ipView = ButterKnife.findById(popupView, R.id.tv_conn_ip);
            return popupView;
        }

        @Override
        public void setUiBeforShow() {
            codeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is shown on the activity before the popup closes itself. The
                    // popup object remains stored in connectPopup for the next tap.
                    showConnectCodeDialog();
                    dismiss();
                }

            });
            ipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIpDialog();
                    dismiss();
                }
            });
        }


    }

    /**
     * Used for both the connection-code and IP dialogs. Views are looked up in the constructor, so
     * the title, message and hint setters can be called before show.
     */
    class ConnectInfoDialog extends BaseDialog<ConnectInfoDialog> {

        private View rootView;
        private TextView titleView;
        private TextView contentView;
        private ImageView noNetView;
        private TextView hintView;
        private TextView okView;

        public ConnectInfoDialog(Context context) {
            super(context);
            init();
        }

        private void init() {
            rootView = View.inflate(mContext, R.layout.dialog_conn_other, null);
            titleView = ButterKnife.findById(rootView, R.id.tv_title);
            contentView = ButterKnife.findById(rootView, R.id.tv_content);
            noNetView = ButterKnife.findById(rootView, R.id.iv_no_net);
            hintView = ButterKnife.findById(rootView, R.id.tv_hint);
            okView = ButterKnife.findById(rootView, R.id.tv_ok);
        }

        /**
         * Takes a SpannableString so the enlarged size from showConnectCodeDialog is kept.
         */
        public void setSpannableMessage(SpannableString message) {
            contentView.setText(message);
        }

        public void setMessage(String message) {
            contentView.setText(message);
        }

        public void setHint(int resId) {
            hintView.setText(resId);
        }

        /**
         * Hides the message, shows the no-network image and replaces any earlier hint with the
         * no-network hint.
         */
        public void showNoNetwork() {
            contentView.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.am_connect_not_net_hint);
        }

        @Override
        public View onCreateView() {
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return rootView;
        }

        @Override
        public void setUiBeforShow() {

        }

        /**
         * Overrides the dialog's title setter to write into the custom title view instead of the
         * window title.
         */
        @Override
        public void setTitle(int resId) {
            titleView.setText(resId);
        }

    }


}
