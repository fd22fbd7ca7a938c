/*
 * Presenter for the device list page, which updates the list adapter, user info and settings entry
 * of its MoreFragment view. It refreshes on first and later visibility and on handler message 1.
 * It also refreshes when the registry reports a started hotspot, in which case the work is posted
 * to the handler rather than run inside the listener.
 */
package com.pelnemex.airmorenew.home;

import android.os.Message;

import app.cache.ListenerRegistry;

import com.pelnemex.airmorenew.connect.MoreFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

/**
 * 设备列表页面的Fragment，该Fragment使用MVP方式实现
 */

public class DeviceListPresenter extends PresenterFragment<MoreFragment> {

    public static DeviceListPresenter newInstance() {
        DeviceListPresenter instance = new DeviceListPresenter();
        return instance;
    }

    /**
     * Registered in onPresenterCreated and removed in onDestroy. Only HOTSPOT_STARTED is handled,
     * and it reloads only the adapter, not the user info.
     */
    private ListenerRegistry.Listener<Object> hotspotListener = new ListenerRegistry.Listener<Object>() {

        @Override
        public void onEvent(String name, Object param) {
            if ("HOTSPOT_STARTED".equals(name)) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceList();
                    }
                });
            }
        }
    };

    private void refreshDeviceList() {
        // Skipped while the view part is not yet available.
        if (hasPresenter()) {
            presenter.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        ListenerRegistry.getInstance().addListener(hotspotListener);
    }

    @Override
    protected Class<MoreFragment> getPresenterClass() {
        return MoreFragment.class;
    }

    @Override
    public boolean isLazy() {
        return super.isLazy();
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (!hasPresenter()) {
            return;
        }
        // Message 1 updates the adapter, the user info and the page, but not the settings entry.
        if (msg.what == 1) {
            refreshDeviceList();
            presenter.updateUserInfo();
            presenter.refresh();
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        if (hasPresenter()) {
            presenter.showSettingEntry();
            presenter.updateUserInfo();
            presenter.refresh();
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        if (hasPresenter()) {
            presenter.showSettingEntry();
            presenter.updateUserInfo();
            presenter.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener in onPresenterCreated; without it the shared registry would
        // keep a reference to this destroyed fragment.
        ListenerRegistry.getInstance().removeListener(hotspotListener);
    }

}
