/*
 * Hosts the connect-device screen, whose ConnectDeviceDelegate presenter supplies the content
 * fragment and reports navigation clicks. Before super.onCreate it registers itself with
 * ActivityStack, initializes AppContext and starts ObserverService if that is not running. Once
 * the presenter is ready it does several things: it drops existing device connections and socket
 * clients on a worker thread, installs the fragment, selects the page from the "statue" extra, and
 * subscribes to ListenerRegistry until onDestroy unsubscribes it.
 */
package com.pelnemex.transfer.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.base.event.callback.CategoryListener;
import app.AppContext;
import app.connect.manager.ConnectedDeviceManager;
import app.transfer.fragment.ConnectDeviceDelegate;
import app.cache.ListenerRegistry;
import lib.common.app.stack.ActivityStack;

import com.airmore.R;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.transfer.function.jetty.servlet.ChannelSocketServlet;
import com.pelnemex.transfer.service.ObserverService;

import org.greenrobot.eventbus.EventBus;

public class ConnectDeviceActivity extends PresenterActivity<ConnectDeviceDelegate> {

    protected FragmentManager fragmentManager;
    /**
     * Navigation callback handed to the presenter: index 1 closes the screen, index 4 opens
     * NoNetConnectActivity sliding in from the right, and any other index is ignored.
     */
    private CategoryListener<Integer> navigationListener = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer index) {
            if (index == 1) {
                closeWithAnimation();
            } else if (index == 4) {

                Intent intent = new Intent(ConnectDeviceActivity.this, NoNetConnectActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
            }
        }
    };

    /**
     * Registry callback that acts 50 ms later on the main-thread handler rather than on the
     * caller's thread; only AUTH_ACCEPT has an effect, closing the screen.
     */
    private ListenerRegistry.Listener<Object> eventListener = new ListenerRegistry.Listener<Object>() {
        @Override
        public void onEvent(final String notificationType, final Object data) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ("AUTH_ACCEPT".equals(notificationType)) {
                        closeWithAnimation();
                    } else if ("WIFI_CHANGE".equals(notificationType)
                            || "SERVER_STARTED".equals(notificationType)
                            || "HOTSPOT_STARTED".equals(notificationType)) {
                        // no action needed here
                    }
                }
            }, 50);
        }
    };

    @Override
    protected Class<ConnectDeviceDelegate> getPresenterClass() {
        return ConnectDeviceDelegate.class;
    }

    /**
     * Back closes the screen and also empties AllDataManager's selected-others list, which the
     * navigation close at index 1 leaves untouched.
     */
    @Override
    public void onBackPressed() {
        closeWithAnimation();
        AllDataManager.getInstance().getSelectedOthers().clear();
    }

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    private void registerWifiListener() {
        ListenerRegistry.getInstance().addListener(eventListener);
    }

    private void unregisterWifiListener() {
        ListenerRegistry.getInstance().removeListener(eventListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.getInstance().add(this);
        AppContext.getInstance().init(getApplicationContext());
        if (!ObserverService.isRunning()) {
            ObserverService.start(getApplicationContext());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPresenterReady() {
        fragmentManager = getSupportFragmentManager();
        EventBus.getDefault();

        registerWifiListener();

        Intent intent = getIntent();
        int status = 0;
        if (intent != null) {
            // Page index for the presenter: 0 when there is no intent, 2 when the intent lacks the
            // extra, otherwise the caller's value.
            status = intent.getIntExtra("statue", 2);
        }

        // Disconnecting runs on its own thread so it does not block the UI; nothing waits for it,
        // so the fragment below may be installed while it is still running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectedDeviceManager.getInstance().disconnectAll();
                ChannelSocketServlet.closeClients();
            }
        }).start();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(presenter.getFragmentId(), presenter.getContentAdapter());
        // Allows the commit even if the activity state was already saved, where commit() would
        // throw.
        ft.commitAllowingStateLoss();
        presenter.onPageChanged(status);

        presenter.setClickListener(navigationListener);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        unregisterWifiListener();
        super.onDestroy();
    }
}
