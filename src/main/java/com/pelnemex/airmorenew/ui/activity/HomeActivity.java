/*
 * Runs the main tabbed home screen. Startup happens in two steps. onCreate keeps this activity as
 * the only entry on the activity stack and schedules a delayed hide of the starting page. It then
 * either shows the terms dialog or goes straight to the permission check. Accepting the terms runs
 * the same startup work that onCreate runs when the terms were already accepted. onPresenterReady
 * builds the pager, routes left-panel and title-bar taps to selectTab or to integer messages for
 * the current fragment, registers the event callbacks and starts the web service. Permission
 * outcomes return through onActivityResult and a recheck flag that onResume reads.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import app.cache.ListenerRegistry;
import app.connect.MusicNotifier;
import app.usagestats.UsageTimer;

import lib.common.app.stack.ActivityStack;

import com.airmore.R;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.airmorenew.activity.HomeDelegate;
import com.pelnemex.airmorenew.dialog.ScanResultHandler;
import com.pelnemex.airmorenew.dialog2.TermsDialog;
import com.pelnemex.airmorenew.g.i.titlebar.HomeLeftPanel;
import com.pelnemex.airmorenew.g.i.titlebar.TopBarHolder;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.home.ConnectionPresenter;
import com.pelnemex.airmorenew.listener.ScrollCallback;
import com.pelnemex.airmorenew.model.ToggleState;
import com.pelnemex.airmorenew.ui.broadcast.WifiDirectBroadcastReceiver;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.airmorenew.update.UpdateChecker;
import com.pelnemex.airmorenew.util.AppConstants;
import com.pelnemex.airmorenew.util.OneTimeFlags;
import com.pelnemex.airmorenew.util.PermissionUtils;
import com.pelnemex.airmorenew.util.TermsUtil;
import com.pelnemex.common.PermissionChecker;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.callback.ResultCallback;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.pelnemex.permission.ui.PermissionsActivity;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends PresenterActivity<HomeDelegate> implements ScrollCallback {
    /**
     * Assigned this activity in onPresenterReady and used as the context for dialogs, toasts, the
     * permission screen and the update check.
     */
    private Activity activity;
    /**
     * Set when the user is sent to system settings or when the permission screen returns result
     * code 2; onResume then reruns checkPermissions once and clears it.
     */
    private boolean needPermissionRecheck = false;
    /**
     * Time of the last back press that showed the exit hint; starting at zero makes the first
     * press fall far outside the two-second window.
     */
    private long lastBackPressTime = 0;
    /**
     * Registered for the five Wi-Fi Direct actions in registerReceivers and released in
     * unregisterReceivers.
     */
    private WifiDirectBroadcastReceiver wifiDirectReceiver = new WifiDirectBroadcastReceiver();
    private String TAG = "HomeActivity";

    /**
     * Does nothing where runtime permissions are unsupported or all required permissions are
     * already granted.
     */
    private void checkPermissions() {
        if (!PermissionChecker.isRuntimeSupported()) {
            return;
        }
        
        Context appContext = getApplicationContext();
        String[] requiredPerms = PermissionUtils.PermissionGroups.REQUIRED;
        
        if (PermissionChecker.lacksPermissions(appContext, requiredPerms)) {
            // Only the first time does it open the permission screen with request code 9800;
            // marking the flag means later calls show the settings dialog instead.
            if (OneTimeFlags.isFirstTime("MUST_PERMISSIONS")) {
                PermissionsActivity.startForResult(activity, true, 9800, requiredPerms);
                OneTimeFlags.markDone("MUST_PERMISSIONS");
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Runs the file housekeeping on a new thread so disk work stays off the main thread.
     */
    private void prepareSystemFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clean up old files
                AppConstants.deleteExpiredFiles(AppConstants.TEMP_PATH, 86400000);
                // The two limits differ by a factor of four: 86400000 is 24 × 60 × 60 × 1000, a
                // day in milliseconds, and 345600000 is four such days.
                AppConstants.deleteExpiredFiles(AppConstants.CACHE_PATH, 345600000L);

                // Copy system permission config if needed
                String targetFile = "platform.xml";
                File localCopy = new File(AppConstants.CACHE_PATH, targetFile);
                
                // The system file is copied only when no cache copy exists and the source is
                // readable, so an existing copy is left as it is.
                if (!localCopy.exists()) {
                    File systemPerm = new File("system/etc/permissions/" + targetFile);
                    if (systemPerm.exists() && systemPerm.canRead()) {
                        AppConstants.copyFile(systemPerm.getAbsolutePath(), AppConstants.CACHE_PATH);
                    }
                }
            }
        }).start();
    }

    /**
     * Two-press exit: presses at 10000 and 11500 ms are 1500 apart, under 2000, so the app exits;
     * presses at 10000 and 12500 are 2500 apart, so the hint shows again and the window restarts.
     */
    private void handleExitPress() {
        long timeSinceLastPress = System.currentTimeMillis() - lastBackPressTime;
        
        if (timeSinceLastPress < 2000) {
            GlobalApplication.getInstance().exitApp();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.showToastAsync(activity, R.string.exit_tips);
        }
    }

    /**
     * After 2000 ms it hides the starting page and, if the setting is on, checks for updates; the
     * guard skips both if the activity is finishing or has no presenter when the delay ends.
     */
    private void scheduleDelayedCheck() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && hasPresenter()) {
                    presenter.hideStartingPage();
                    
                    if (SettingsManager.getInstance().isAutoCheckVersion()) {
                        UpdateChecker.checkUpdate(activity);
                    }
                }
            }
        }, 2000);
    }

    /**
     * True only when the presenter, its view pager and its pager adapter all exist; tab switching
     * and getTransferPage depend on this.
     */
    private boolean isPresenterReady() {
        HomeDelegate view = this.presenter;
        return view != null && view.viewPager != null && view.pagerAdapter != null;
    }

    private ListenerRegistry.Listener<Object> serverStartListener = new ListenerRegistry.Listener<Object>() {
        @Override
        public void onEvent(String event, Object data) {
            "SERVER_STARTED".equals(event);
        }
    };

    /**
     * Adds three registrations: the server-start listener, the Wi-Fi Direct receiver, and this
     * activity on the default EventBus so onEventMainThread gets ToggleState events;
     * unregisterReceivers removes the same three.
     */
    private void registerReceivers() {
        ListenerRegistry.getInstance().addListener(serverStartListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        filter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
        filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        filter.addAction("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE");
        filter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        registerReceiver(wifiDirectReceiver, filter);

        EventBus.getDefault().register(this);
    }

    /**
     * The Settings button opens the app details screen and sets needPermissionRecheck so onResume
     * checks again on return; Cancel only dismisses.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.help_text);
        
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
                needPermissionRecheck = true;
                dialog.dismiss();
            }
        });
        
        // Back presses and outside touches cannot dismiss the dialog, so the user must pick one of
        // the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * When the terms still need showing, all later startup waits on the dialog callback: the terms
     * are marked shown, analytics starts, housekeeping and the usage timer run, and then
     * permissions are checked.
     */
    private void showFirstRunDialog() {
        if (TermsUtil.needShowTerms(activity)) {
            TermsDialog dialog = new TermsDialog(activity);
            dialog.setCallback(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    TermsUtil.setTermsShown();
                    
                    GlobalApplication.getInstance().initAnalytics();
                    prepareSystemFiles();

                    UsageTimer.start(getApplicationContext());

                    checkPermissions();
                }
            });
            dialog.show();
        } else {
            checkPermissions();
        }
    }

    /**
     * Opens this package's app-details page through a package: URI; any exception from
     * startActivity is printed and ignored.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterReceivers() {
        ListenerRegistry.getInstance().removeListener(serverStartListener);
        unregisterReceiver(wifiDirectReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected Class<HomeDelegate> getPresenterClass() {
        return HomeDelegate.class;
    }

    /**
     * Closes the reside pane only when it is open; without a presenter it does nothing.
     */
    public void closeSlideMenu() {
        if (presenter != null && presenter.getResideLayout().isOpen()) {
            presenter.getResideLayout().closePane();
        }
    }

    /**
     * Falls back to 0, the first tab, when there is no presenter.
     */
    public int getCurrentPageIndex() {
        return hasPresenter() ? presenter.viewPager.getCurrentItem() : 0;
    }

    public TopBarHolder getTransferPage() {
        if (isPresenterReady()) {
            return presenter.homeTopBar;
        }
        return null;
    }

    @Override
    public void onScrollStart() {
        if (hasPresenter()) {
            presenter.homeTitleBar.reset();
        }
    }

    public void openSlideMenu() {
        if (presenter != null) {
            presenter.getResideLayout().openPane();
        }
    }

    /**
     * Sends the code as an empty message to the handler of the fragment getCurrentFragment
     * returns. This class sends 1 on resume, 7 for a title tap, 9 for a right-area tap and 33
     * after a tab switch.
     */
    public void sendPresenterMessage(int code) {
        if (!hasPresenter()) {
            return;
        }

        PresenterFragment current = presenter.getCurrentFragment();
        if (current != null) {
            current.getHandler().sendEmptyMessage(code);
        }
    }

    @Override
    public void onScrollEnd() {
        hasPresenter();
    }

    /**
     * Ignored while finishing or before the pager is ready; selectTab shows the action area only
     * for tab index 2.
     */
    public void setBottomBarVisible(boolean visible) {
        if (!isFinishing() && isPresenterReady()) {
            presenter.homeTitleBar.setActionVisible(visible);
        }
    }

    /**
     * Shows selection progress in the title bar, for example 3 of 10 items; onScrollStart resets
     * it.
     */
    @Override
    public void onScrollTo(int selectedCount, int totalCount) {
        if (hasPresenter()) {
            presenter.homeTitleBar.setProgress(selectedCount, totalCount);
            presenter.homeTitleBar.showProgress();
        }
    }

    /**
     * Keeps four views in step: the top-bar tab, the left-panel tab, the action area and the pager
     * page. It then sends code 33 to the current fragment. For example, selectTab(2, true) shows
     * the action area and animates to page 2, while selectTab(0, false) hides the area and jumps
     * to page 0.
     */
    public void selectTab(int position, boolean animated) {
        if (!isFinishing() && isPresenterReady()) {
            presenter.homeTopBar.setTab(position);
            presenter.homeLeftPanel.setCurrentTab(position);
            setBottomBarVisible(position == 2);
            presenter.viewPager.setCurrentItem(position, animated);

            sendPresenterMessage(33);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.info("requestCode is " + requestCode + "，resultCode is " + resultCode);

        // Request code 1 is the QR scanner, 9800 the required-permission screen, and 9802 the
        // request tied to the camera flag.
        switch (requestCode) {
            case 1:
                ScanResultHandler.onScanResult(this, requestCode, resultCode, CaptureActivity.S);
                // The scan result is read from a static field and cleared right away, so a later
                // result cannot reuse it.
                CaptureActivity.S = null;
                break;

            case 9800:
                // For 9800, a cancel reinitializes the app modules, code 1 marks the permission
                // flag done and code 2 sets the recheck for onResume; other codes do nothing.
                if (resultCode == RESULT_CANCELED) {
                    GlobalApplication.getInstance().reinitModules();
                } else if (resultCode == 1) {
                    OneTimeFlags.markDone("MUST_PERMISSIONS");
                } else if (resultCode == 2) {
                    needPermissionRecheck = true;
                }
                break;

            case 9802:
                // For 9802, a cancel reopens the scanner only if the current fragment is a
                // ConnectionPresenter; any other result marks the camera flag done.
                if (resultCode == RESULT_CANCELED) {
                    PresenterFragment frag = presenter.getCurrentFragment();
                    if (frag != null && frag instanceof ConnectionPresenter) {
                        ((ConnectionPresenter) frag).openScanner();
                    }
                } else {
                    OneTimeFlags.markDone("CAMERA_PERMISSION");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without a ready pager, it goes straight to the two-press exit.
        if (!hasPresenter() || presenter.viewPager == null || presenter.pagerAdapter == null) {
            handleExitPress();
            return;
        }

        if (presenter.getResideLayout().isOpen()) {
            closeSlideMenu();
        } else {
            PresenterFragment current = presenter.getCurrentFragment();
            // A current fragment that reports isLazy takes the back press, and nothing else
            // happens.
            if (current != null && current.isLazy()) {
                return;
            }

            handleExitPress();
        }
    }

    /**
     * Runs once the HomeDelegate exists. Left-panel taps switch tabs without animation, and title
     * and right-area taps send messages 7 and 9 to the current fragment. Registration and the
     * web-service start come last, after the views are wired.
     */
    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        activity = this;
        presenter.initPagerAdapter(getSupportFragmentManager());

        presenter.homeLeftPanel.setOnTabClickListener(new HomeLeftPanel.OnTabClickListener() {
            @Override
            public void onTabClick(int index, Object data) {
                selectTab(index, false);
            }
        });

        presenter.homeTitleBar.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPresenterMessage(7);
            }
        });

        presenter.homeTitleBar.rightArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPresenterMessage(9);
            }
        });

        registerReceivers();
        WebService.startWebService(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SettingsManager.getInstance().isKeepScreenOn()) {
            // Applies the keep-screen-on setting to this window before any other setup.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Finishes every other tracked activity before adding this one, so the home screen is left
        // as the only entry.
        ActivityStack.getInstance().finishAllActivities();
        ActivityStack.getInstance().add(this);

        // With the terms already accepted, housekeeping and the usage timer start here; otherwise
        // they wait for the terms dialog callback.
        if (!TermsUtil.needShowTerms(activity)) {
            prepareSystemFiles();

            UsageTimer.start(getApplicationContext());
        }

        scheduleDelayedCheck();
        showFirstRunDialog();
    }

    /**
     * Undoes registerReceivers, leaves the activity stack and stops the usage timer before the
     * superclass teardown.
     */
    @Override
    protected void onDestroy() {
        unregisterReceivers();
        ActivityStack.getInstance().remove(this);
        UsageTimer.stop(getApplicationContext());
        super.onDestroy();
    }

    /**
     * An enabled ToggleState opens the slide menu and a disabled one closes it.
     */
    @Subscribe
    public void onEventMainThread(ToggleState state) {
        Log.d(TAG, "onEventMainThread MenuEvent");
        if (state.enabled) {
            openSlideMenu();
        } else {
            closeSlideMenu();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A relaunch whose intent carries the music-notification extra as true jumps to tab 0
        // without animation, but only once the pager is ready.
        boolean fromNotification = intent.getBooleanExtra(MusicNotifier.FROM_NOTIFICATION, false);
        if (isPresenterReady() && fromNotification) {
            selectTab(0, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared after the check, so one trip to settings or one code-2 result
        // triggers one recheck.
        if (needPermissionRecheck) {
            checkPermissions();
            needPermissionRecheck = false;
        }

        sendPresenterMessage(1);

        if (hasPresenter()) {
            presenter.menuPanel.refresh();

            int currentTab = presenter.viewPager.getCurrentItem();
            // Resyncs the top bar and the left panel to the pager when the panel's tab differs
            // from the page the pager shows.
            if (currentTab != presenter.homeLeftPanel.getCurrentTab()) {
                presenter.homeTopBar.setTab(currentTab);
                presenter.homeLeftPanel.setCurrentTab(currentTab);
            }
        }
    }
}
