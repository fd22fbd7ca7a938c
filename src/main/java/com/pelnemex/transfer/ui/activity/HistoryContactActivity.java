/*
 * Hosts the contact history screen through a HistoryContactListDelegate presenter and keeps its
 * select-all control in step with whether a phone is connected. Once the presenter is ready, it
 * sets the back click listener, records the starting connection state and registers with EventBus,
 * NotifyManager and ListenerRegistry. onDestroy removes those same listeners. Many connection
 * events lead to updateConnectionStatus, which posts a delayed check and changes the select-all
 * view only when the connected state actually flips. Link events post delayed checks that may hide
 * the send bar.
 */
package com.pelnemex.transfer.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import common.base.event.callback.CategoryListener;
import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfo;
import app.transfer.manager.NotifyManager;
import app.transfer.fragment.HistoryContactListDelegate;
import app.cache.ListenerRegistry;

import com.airmore.R;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryContactActivity extends PresenterActivity<HistoryContactListDelegate> {

    boolean connecting;

    /**
     * Connect and disconnect both do the same thing: they re-check the progress of the task being
     * downloaded.
     */
    private NotifyManager.ConnectionListener connectionListener = new NotifyManager.ConnectionListener() {
        @Override
        public void onConnected() {
            refreshDownloadProgress();
        }

        @Override
        public void onDisconnected() {
            refreshDownloadProgress();
        }
    };
    /**
     * A one-shot flag. A link callback that finds a device or phone attached clears it and hides
     * the send bar, so the bar is hidden at most once each time the flag is set.
     */
    boolean pendingRefresh = false;
    /**
     * Four notification types lead to the same status refresh. Any other type is ignored, and the
     * data payload is never read.
     */
    private ListenerRegistry.Listener<Object> eventListener = new ListenerRegistry.Listener<Object>() {
        @Override
        public void onEvent(final String notificationType, final Object data) {
            if ("AUTH_ACCEPT".equals(notificationType)) {
                updateConnectionStatus();
            } else if ("WIFI_CHANGE".equals(notificationType)) {
                updateConnectionStatus();
            } else if ("SERVER_STARTED".equals(notificationType)) {
                updateConnectionStatus();
            } else if ("HOTSPOT_STARTED".equals(notificationType)) {
                updateConnectionStatus();
            }
        }
    };
    /**
     * Holds the last connection state seen. Comparing against it turns repeated events that bring
     * no change into no-ops, so the disconnect toast shows once per drop.
     */
    boolean phoneConnected = false;
    /**
     * Only a click on the iv_back view closes the screen. Clicks on any other id are ignored.
     */
    CategoryListener<View> backClickListener = new CategoryListener<View>() {
        @Override
        public void onChanged(View view) {
            if (view.getId() == R.id.iv_back) {
                closeWithAnimation();
            }
        }
    };
    private NotifyManager.LinkListener linkStatusListener = new NotifyManager.LinkListener() {
        @Override
        public void onLinkAdded(ConnectInfo cl) {
            // The 500 ms delay runs the check later on the handler. The bar is hidden if either a
            // device is listed or a phone is connected.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ConnectedDeviceManager.getInstance().getDeviceCount() != 0 || ListenerRegistry.getInstance().isConnected()) {
                        if (presenter != null && pendingRefresh) {
                            pendingRefresh = false;
                            presenter.setSendBarVisible(false);
                        }
                    }
                }
            }, 500);
        }

        @Override
        public void onLinkClosed(ConnectInfo cl, int id) {
            // Uses the same check as onLinkAdded, because closing one link can still leave other
            // devices counted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ConnectedDeviceManager.getInstance().getDeviceCount() != 0 || ListenerRegistry.getInstance().isConnected()) {
                        if (presenter != null && pendingRefresh) {
                            pendingRefresh = false;
                            presenter.setSendBarVisible(false);
                        }
                    }
                }
            }, 500);
        }

        @Override
        public void onLinkOpened(ConnectInfo cl, boolean status) {
            connecting = false;
            ListenerRegistry.getInstance().isConnected();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 50);
        }

        @Override
        public void onLinkBusyChanged(boolean busyStatus) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConnectedDeviceManager.getInstance().getDeviceCount();
                }
            }, 500);
        }
    };

    /**
     * finish runs first, then the slide-out transition replaces the default exit animation. The
     * back key and the back icon therefore leave the screen the same way.
     */
    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    /**
     * Returns early when no task is downloading or when its status equals 16. Only otherwise does
     * it ask the manager for progress.
     */
    private void refreshDownloadProgress() {
        TaskInfo task = TransferInfoManager.getInstance().getDowningTask();
        if (task == null || task.getDownStatue() == 16) {
            return;
        }

        TransferInfoManager.getInstance().getAllProgress();
    }

    /**
     * Called only from onPresenterReady. EventBus rejects registering the same subscriber twice,
     * so it must stay paired with a single call.
     */
    private void registerListeners() {
        EventBus.getDefault().register(this);
        NotifyManager.getInstance().addConnectionListener(connectionListener);
        NotifyManager.getInstance().addLinkListener(linkStatusListener);
        ListenerRegistry.getInstance().addListener(eventListener);
    }

    /**
     * Undoes each registration made by registerListeners, using the same four registries.
     */
    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        NotifyManager.getInstance().removeConnectionListener(connectionListener);
        NotifyManager.getInstance().removeLinkListener(linkStatusListener);
        ListenerRegistry.getInstance().removeListener(eventListener);
    }

    /**
     * Sets phoneConnected before the listeners are registered, so the first updateConnectionStatus
     * compares against the real starting state.
     */
    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        presenter.setClickListener(backClickListener);
        if (ListenerRegistry.getInstance().isConnected()) {
            phoneConnected = true;
            presenter.getSelectAllView().setVisibility(View.INVISIBLE);
        } else {
            ConnectedDeviceManager.getInstance().getDevices().size();
        }

        registerListeners();
    }

    @Override
    protected Class<HistoryContactListDelegate> getPresenterClass() {
        return HistoryContactListDelegate.class;
    }

    public void updateConnectionStatus() {
        // The 50 ms post runs the check on the handler after the event arrives. The null check
        // covers a presenter that is gone by then. Example: if the phone is connected while
        // phoneConnected is false, select-all is hidden and the flag becomes true. A later
        // disconnect sets the flag to false, shows select-all and shows the toast once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (presenter == null) {
                    return;
                }
                Log.d("HistoryContactActivity", "WebStatusManager.getInstance().isPhoneConnected():" + ListenerRegistry.getInstance().isConnected());
                if (ListenerRegistry.getInstance().isConnected()) {
                    if (phoneConnected) {
                        return;
                    }
                    if (presenter.getSelectAllView() != null) {
                        presenter.getSelectAllView().setVisibility(View.INVISIBLE);
                    }

                    phoneConnected = true;
                } else {
                    if (!phoneConnected) {
                        return;
                    }

                    phoneConnected = false;

                    if (presenter.getSelectAllView() != null) {
                        presenter.getSelectAllView().setVisibility(View.VISIBLE);
                    }

                    Toast.makeText(getApplicationContext(), R.string.disconnet_by_airmore, Toast.LENGTH_SHORT).show();

                }
            }
        }, 50);
    }

    // a device linked or left: the select-all button follows the connection
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectInfo info) {
        updateConnectionStatus();
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets visibility straight from the registry without touching phoneConnected, which covers
        // changes made while paused. The presenter or its view may not exist yet, hence both null
        // checks.
        if (presenter != null && presenter.getSelectAllView() != null) {
            presenter.getSelectAllView().setVisibility(ListenerRegistry.getInstance().isConnected() ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
