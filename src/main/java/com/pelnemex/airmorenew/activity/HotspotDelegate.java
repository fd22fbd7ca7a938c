/*
 * Finds the hotspot screen's views and exposes them as public fields for the caller to fill. The
 * toolbar holder has its right item hidden and carries the hotspot title. The fields cover an
 * access-point row with an arrow, name, password and server-address texts, and start and close
 * buttons. showCloseButton and showStartButton swap which button is visible, and the latter also
 * empties the address. Both need setupViews to have run first.
 */
package com.pelnemex.airmorenew.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.g.i.titlebar.ToolbarHolder;

/**
 * Hotspot screen.
 */

public class HotspotDelegate extends BaseActivity {
    public ToolbarHolder hotspotPanel;

    // "Set AP" row
    public RelativeLayout apLayout;
    public ImageView arrowIcon;

    // AP name / password / server address
    public TextView apNameView;
    public TextView apPasswordView;
    public TextView webAddressView;

    // Start / close buttons
    public Button closeButton;
    public Button startButton;

    private void setToolbarTitle() {
        hotspotPanel.setTitleRes(R.string.hot_spot);
    }

    private void findViews() {
        hotspotPanel = new ToolbarHolder(getRootView());
        hotspotPanel.setRightVisible(false);

        apLayout = (RelativeLayout) findView(R.id.rel_set_ap);
        arrowIcon = (ImageView) findView(R.id.iv_arrow);

        apNameView = (TextView) findView(R.id.tv_ap_name);
        apPasswordView = (TextView) findView(R.id.tv_ap_pwd);
        webAddressView = (TextView) findView(R.id.tv_ap_webserver_address);

        closeButton = (Button) findView(R.id.btn_ap_close);
        startButton = (Button) findView(R.id.btn_ap_start);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The returned activity is not used.
        getActivity();
        findViews();
        // The title is set after findViews because hotspotPanel is only created there; swapping
        // the two calls would dereference a null field.
        setToolbarTitle();
    }

    /** Show the close button and hide the start button. */
    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
    }

    /** Show the start button, hide the close button and clear the server address. */
    public void showStartButton() {
        closeButton.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        // Clearing the address keeps a previous server address from staying on screen while only
        // the start button is offered.
        webAddressView.setText("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hotspot;
    }
}
