package com.pelnemex.airmore.ui.activity;

import a.ab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.c.v;
import com.airmore.R;
import com.pelnemex.airmore.GlobalApplication;
import com.pelnemex.airmore.iJetty.client.ClientManager;
import com.pelnemex.airmore.iJetty.control.ServerController;
import com.pelnemex.airmore.iJetty.message.MessageBuilder;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmore.logic.ConnectionManager;
import com.pelnemex.airmore.logic.DeviceManager;
import com.pelnemex.airmore.logic.SettingsManager;
import com.pelnemex.airmore.logic.StatisticsManager;
import com.pelnemex.airmore.logic.UpdateManager;
import com.pelnemex.airmore.net.ClientInfoParams;
import com.pelnemex.airmore.net.HotspotManager;
import com.pelnemex.airmore.ui.broadcast.WifiDirectBroadcastReceiver;
import com.pelnemex.airmore.ui.dialog.CodeConnDialog;
import com.pelnemex.airmore.ui.dialog.ConnectDialog;
import com.pelnemex.airmore.ui.dialog.IpConnDialog;
import com.pelnemex.airmore.ui.dialog.MorePopup;
import com.pelnemex.airmore.ui.dialog.ShareDialog;
import com.pelnemex.airmore.ui.widget.MenuListView;
import com.pelnemex.airmore.util.AddressUtil;
import com.pelnemex.airmore.util.AppDirs;
import com.pelnemex.airmore.util.PreferenceUtil;
import com.pelnemex.common.StringUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetUtil;
import com.pelnemex.common.thread.ThreadManager;
import com.pelnemex.permission.ui.PermissionsActivity;
import com.pelnemex.permission.util.PermissionUtil;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.b.a.h;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.melvovan.common.manager.ActivityStack;
import com.melvovan.fileexplorer.ui.activity.FileManageActivity;
import com.melvovan.statistics.db.bean.UsageRecord;
import com.melvovan.statistics.db.dao.UsageRecordDao;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity: connection status, tools and side menu.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {

    // 启动页组件
    private RelativeLayout welcomeLayout;
    /**
     * The main layout stays hidden while the welcome layout fades in, and the two swap when the
     * splash animation ends.
     */
    private LinearLayout mainLayout;
    private ProgressBar progressBar;

    // 主页关键组件
    private ImageView topLeftButton, topRightButton;
    /**
     * These three panels are shown one at a time: each of showNoWifiLayout, showWifiLayout and
     * showConnectedLayout makes one visible and hides the other two.
     */
    private RelativeLayout wifiAvailableLayout;
    private RelativeLayout noWifiLayout;
    private RelativeLayout connectedLayout;
    private LinearLayout helpLayout;
    private Button qrcodeButton;
    private Button disconnectButton;
    private RelativeLayout topLastLayout;
    private TextView wifiNameText;
    private TextView connectedWifiNameText;
    private LinearLayout scanLayout;
    private LinearLayout appLayout;
    private LinearLayout fileLayout;
    private RelativeLayout hotSpotLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout flashlightLayout;
    private ImageView hotspotTipsImage;
    private ImageView networkTipsImage;
    private ImageView flashlightTipsImage;
    private ImageView dot1Image;
    private ImageView dot2Image;

    // 弹窗和顶部的下拉弹窗
    private MorePopup topRightDialog;
    private MenuListView menuList;
    private ShareDialog shareDialog;
    private ConnectDialog connectDialog;
    private CodeConnDialog noNetworkDialog;
    private IpConnDialog wifiTipDialog;
    private SlidingMenu slidingMenu;

    // 二维码扫描
    private final int scanRequestCode = 1;

    // 管理wifi热点的对象
    private HotspotManager hotspotManager;
    private WifiManager wifiManager;
    /**
     * Set by isHotspotWorking whenever the hotspot manager reports LAN info, even if the address
     * check then fails; the hotspot tile passes it when it switches the hotspot off.
     */
    private String hotspotIp;

    /**
     * Runs on the main looper, so any thread may post these codes to change the UI. It is also
     * handed to ConnectDialog and MorePopup. Codes 3, 1 and 7 pick a status panel, 257 redraws the
     * splash progress, 9 restarts the web service and 259 ends the process.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    showNoWifiLayout();
                    break;
                case 1:
                    showWifiLayout();
                    break;
                case 7:
                    showConnectedLayout();
                    break;
                // Ends the whole process, not just this activity. Within this class it is queued
                // only by case 19, after the web service restart.
                case 259:
                    System.exit(0);
                    break;
                // Shutdown sequence: the connection state is read before the server is stopped and
                // clients are closed, because that state decides the delays below.
                case 33:
                    dismissConnectDialog();
                    startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                    break;
                case 35:
                    dismissConnectDialog();
                    startActivity(new Intent("android.settings.DATA_ROAMING_SETTINGS"));
                    break;
                case 17:
                    startActivityWithAnim(new Intent(MainActivity.this, HelpActivity.class));
                    break;
                case 21:
                    noNetworkDialog.show();
                    break;
                case 23:
                    wifiTipDialog.show();
                    break;
                case 37:
                    dismissConnectDialog();
                    Intent intent = new Intent(MainActivity.this, PersonApActivity.class);
                    startActivityWithAnim(intent);
                    break;
                case 9:
                    WebService.restart(getApplicationContext());
                    break;
                case 19:
                    boolean oldIsConnect = ConnectionManager.getInstance().isConnected();
                    stopServer();
                    ConnectionManager.getInstance().setUserDisconnect(true);
                    ClientManager.getInstance().sendToAll(MessageBuilder.buildCloseMessage());
                    ClientManager.getInstance().closeAll();
                    // After a live session, the restart (code 9) waits 200 ms and the exit (259)
                    // comes 300 ms after it, at 500 ms. With no session, the restart runs at once
                    // and the exit follows at 300 ms.
                    if (oldIsConnect) {
                        handler.sendEmptyMessageDelayed(9, 200);
                        handler.sendEmptyMessageDelayed(259, 500);
                    } else {
                        handler.sendEmptyMessage(9);
                        handler.sendEmptyMessageDelayed(259, 300);
                    }
                    break;
                case 39:
                    dismissConnectDialog();
                    break;
                case 257:
                    // Progress is written by the timer thread and only shown here, on the main
                    // thread.
                    MainActivity.this.progressBar.setProgress(progress);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One timer for the splash. It is cancelled once the splash time passes, and a cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    private final Timer timer = new Timer();
    private TimerTask progressTask;
    /**
     * Taken when the activity object is built, so the splash time counts from construction, not
     * from the start of the animation.
     */
    private long startTime = System.currentTimeMillis();
    private final int splashDuration = 2000;
    /**
     * Runs from 0 up to splashDuration. The progress bar's max is set to the same value, so the
     * bar fills in milliseconds of splash.
     */
    private int progress = 0;
    /**
     * When true, onActivityResult treats any scanned text that contains a colon as a connection
     * code, even without a known prefix.
     */
    private boolean qrScanPending;

    /**
     * Both Wi-Fi actions lead to the same check, which waits a second on its own thread before it
     * picks a panel.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    checkNetworkState();
                } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    checkNetworkState();
                }
            }
        }
    };

    /**
     * UI work is posted to the handler so it runs on the main looper, whatever thread delivers the
     * event. AUTH_ACCEPT switches straight to the connected panel. WIFI_CHANGE and HOTSPOT_STARTED
     * refresh the hotspot indicator.
     */
    private ConnectionManager.EventListener<Object> eventListener = new ConnectionManager.EventListener<Object>() {

        @Override
        public void onEvent(String event, Object obj) {
            if ("AUTH_ACCEPT".equals(event)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showConnectedLayout();
                    }
                });
            } else if ("WIFI_CHANGE".equals(event)) {
                // 需要判断此时wifi和ip是否有更变，然后能够判断本地wifi或热点的状态
                checkNetworkState();
                // isHotspotWorking also refreshes hotspotIp, so each Wi-Fi change updates that
                // cached address as well as the indicator.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hotspotTipsImage.setSelected(isHotspotWorking());
                    }
                });
            } else if ("SERVER_STARTED".equals(event)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else if ("HOTSPOT_STARTED".equals(event)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hotspotTipsImage.setSelected(isHotspotWorking());
                    }
                });
            }
        }
    };

    /**
     * Order matters: the managers must exist before updateWifiStatus reads Wi-Fi info, and the
     * views must exist before the receiver and the listener are registered, because their
     * callbacks touch views. The web service starts last.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flag is set before the content view, following the keep-screen-on setting.
        if (SettingsManager.getInstance().isKeepScreenOn()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Clearing first leaves this activity as the only entry in ActivityStack.
        ActivityStack.getInstance().clear();
        ActivityStack.getInstance().add(this);
        setContentView(R.layout.activity_main);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        hotspotManager = new HotspotManager(MainActivity.this);
        initWelcome();
        initViews();
        initMenu();
        initDialogs();
        updateWifiStatus();
        registerWifiReceiver();
        ConnectionManager.getInstance().addListener(eventListener);
        // Paired with exitTime in onDestroy; both go to StatisticsManager.saveUsage.
        StatisticsManager.launchTime = System.currentTimeMillis();
        uploadAppInfo();

        // The permission request runs on its own thread, and the web service start below does not
        // wait for it.
        if (PermissionUtil.isCheckRequired()) requestPermissions();

        WebService.start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initWelcome() {
        // init welcom
        mainLayout = (LinearLayout) findViewById(R.id.main_activity_main);
        welcomeLayout = (RelativeLayout) findViewById(R.id.main_activity_welcome);

        welcomeLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.main_activity_progress);
        progressBar.setMax(splashDuration);

        // Fires every 10 ms and adds 10 each tick, so the bar fills in about 200 ticks. Once 2000
        // ms have passed since startTime, progress is pinned to the max and the timer is
        // cancelled.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();
                if (nowTime - startTime >= splashDuration) {
                    progress = splashDuration;

                    handler.sendEmptyMessage(257);
                    timer.cancel();
                }

                // The check happens before the add, so progress can go one step past the max, to
                // 2010, before the elapsed-time check pins it back.
                if (progress <= splashDuration) progress += 10;

                handler.sendEmptyMessage(257);
            }
        };

        // The fade runs for the same 2000 ms as the progress bar, so the bar fills as the welcome
        // layout fades in.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(splashDuration);// 启动页动画时长
        welcomeLayout.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The progress timer, the file clean-up and the optional update check all start
                // when the animation starts, not in onCreate.
                timer.schedule(progressTask, 0, 10);
                prepareSystemFiles();
                if (SettingsManager.getInstance().isAutoCheckUpdate()) {
                    checkUpdateOnStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only at the end of the animation does the main layout become visible.
                welcomeLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts PermissionsActivity once, with the whole set, if any of the five permissions is
     * missing.
     */
    private void requestPermissions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] permissions = new String[]{
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.SEND_SMS,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                };

                if (PermissionUtil.lacksPermissions(getApplicationContext(), permissions)) {
                    // Launched with the application context, not this activity.
                    PermissionsActivity.start(getApplicationContext(), true, permissions);
                }

            }
        }).start();
    }

    private void initViews() {
        topLeftButton = (ImageView) findViewById(R.id.main_activity_top_left);
        topRightButton = (ImageView) findViewById(R.id.main_activity_top_right);
        topLeftButton.setOnClickListener(this);
        topRightButton.setOnClickListener(this);
        wifiAvailableLayout = (RelativeLayout) findViewById(R.id.main_activity_hava_wifi);
        // The Wi-Fi-available panel is shown at first and the other two are hidden, until the
        // first network check picks the real one.
        wifiAvailableLayout.setVisibility(View.VISIBLE);
        helpLayout = (LinearLayout) findViewById(R.id.main_activity_help);
        helpLayout.setOnClickListener(this);
        qrcodeButton = (Button) findViewById(R.id.btn_qrcode);
        qrcodeButton.setOnClickListener(this);
        wifiNameText = (TextView) findViewById(R.id.main_activity_wifi_name);

        noWifiLayout = (RelativeLayout) findViewById(R.id.main_activity_null_wifi);

        noWifiLayout.setVisibility(View.GONE);
        topLastLayout = (RelativeLayout) findViewById(R.id.main_activity_top_last_ll);
        topLastLayout.setOnClickListener(this);
        connectedLayout = (RelativeLayout) findViewById(R.id.main_activity_sucess);
        connectedLayout.setVisibility(View.GONE);
        disconnectButton = (Button) findViewById(R.id.btn_disconnect);
        disconnectButton.setOnClickListener(this);
        connectedWifiNameText = (TextView) findViewById(R.id.main_activity_wifi_name_suc);
        scanLayout = (LinearLayout) findViewById(R.id.lin_tools_scan);
        flashlightLayout = (RelativeLayout) findViewById(R.id.lin_tools_light);
        appLayout = (LinearLayout) findViewById(R.id.lin_tools_app);
        fileLayout = (LinearLayout) findViewById(R.id.lin_tools_file);

        scanLayout.setOnClickListener(this);
        flashlightLayout.setOnClickListener(this);
        appLayout.setOnClickListener(this);
        fileLayout.setOnClickListener(this);

        hotSpotLayout = (RelativeLayout) findViewById(R.id.lin_hot_spot);
        shareLayout = (RelativeLayout) findViewById(R.id.lin_tools_share);
        hotSpotLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);


        hotspotTipsImage = (ImageView) findViewById(R.id.img_hotspot_tips);
        networkTipsImage = (ImageView) findViewById(R.id.img_network_tips);
        flashlightTipsImage = (ImageView) findViewById(R.id.img_flashlight_tips);

        dot1Image = (ImageView) findViewById(R.id.img_dot1);
        // The first page dot starts out selected.
        dot1Image.setSelected(true);
        dot2Image = (ImageView) findViewById(R.id.img_dot2);
    }

    private void initMenu() {
        menuList = new MenuListView(this);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 to 7 each map to a page or action; position 0 and any other value do
                // nothing.
                switch (position) {
                    case 1:
                        Uri uri = Uri.parse("http://app.example/m/?from=android&type=hostapps");
                        openBrowser(uri);
                        break;
                    case 2:
                        Uri uri1 = Uri.parse("http://app.example/m/?from=android&type=review");
                        openBrowser(uri1);
                        break;
                    case 3:
                        startActivityWithAnim(new Intent(MainActivity.this, SettingActivity.class));
                        break;
                    case 4:
                        startActivityWithAnim(new Intent(MainActivity.this, FeedbackActivity.class));
                        break;
                    case 5:
                        checkUpdateManually();
                        break;
                    case 6:
                        startActivityWithAnim(new Intent(MainActivity.this, AboutActivity.class));
                        break;
                    case 7:
                        startActivityWithAnim(new Intent(MainActivity.this, HelpActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });

        setBehindContentView(menuList);
        slidingMenu = getSlidingMenu();
        // 设置阴影图片的宽度
        slidingMenu.setShadowWidthRes(R.dimen.file_manage_dip_storage_four);
        // SlidingMenu划出时主页面显示的剩余宽度
        slidingMenu.setBehindOffsetRes(R.dimen.file_manage_dip_storage_eighty);
        // SlidingMenu滑动时的渐变程度
        slidingMenu.setFadeDegree(0.35f);

        // 设置触摸屏幕的模式
        slidingMenu.setTouchModeAbove(1);
    }

    /**
     * Only the connect dialog gets the handler, so its buttons can post message codes such as 33,
     * 35, 37 or 39.
     */
    private void initDialogs() {
        shareDialog = new ShareDialog(this, R.style.TranslucentDialog);
        connectDialog = new ConnectDialog(this, R.style.TranslucentDialog, handler);
        noNetworkDialog = new CodeConnDialog(this, R.style.TranslucentDialog);
        wifiTipDialog = new IpConnDialog(this, R.style.TranslucentDialog);
    }

    @SuppressWarnings("deprecation")
    private void updateWifiStatus() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiManager.isWifiEnabled()) {
            String ssid = wifiInfo.getSSID();
            if (TextUtils.isEmpty(ssid)) {
                wifiNameText.setText("");
            } else {
                // getSSID often wraps the name in double quotes, so "Home" in quotes is shown as
                // Home.
                wifiNameText.setText(ssid.replace("\"", ""));
            }
        }


        if (ConnectionManager.getInstance().isConnected()) {
            showConnectedLayout();
        } else {
            checkNetworkState();
        }
    }

    /**
     * Any failure, such as no app handling the view intent, is logged and not thrown.
     */
    private void openBrowser(Uri uri) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("gotoBrowserByURL Exception:" + e.getMessage());
        }
    }

    /**
     * Runs on its own thread, so the file work does not block the splash.
     */
    private void prepareSystemFiles() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                long createTimeLimit = System.currentTimeMillis();
                // Files in the temp dir older than 86,400,000 ms (one day) are removed, and in the
                // data dir those older than 172,800,000 ms (two days).
                AppDirs.deleteExpiredFiles(AppDirs.tempDir, 1000 * 60 * 60 * 24);// one day
                AppDirs.deleteExpiredFiles(AppDirs.dataDir, 1000 * 60 * 60 * 24
                        * 2);// two days
                // check platform.xml system file
                final String srcFilePath = "system/etc/permissions/platform.xml";
                final String destFilePath = "platform.xml";
                File destFile = new File(AppDirs.dataDir, destFilePath);
                // The system permissions file is copied into the data dir only once, and only if
                // it exists and can be read; later launches find the copy and skip it.
                if (!destFile.exists()) {
                    File platformFile = new File(srcFilePath);
                    if (platformFile.exists() && platformFile.canRead()) {
                        AppDirs.copyFile(platformFile.getAbsolutePath(), AppDirs.dataDir);
                    }
                }
            }
        }).start();
    }

    /**
     * Runs only on launch, when auto-check is on, and only over Wi-Fi.
     */
    private void checkUpdateOnStart() {
        PreferenceUtil sp = PreferenceUtil.getInstance();

        // A missing timestamp reads as 0, so a first launch always counts as overdue.
        long lastCheckTimeMs = sp.getLong("base_info", "LAST_CHECK_TIME_KEY", 0L);

        long nowTimeMs = System.currentTimeMillis();

        // compare lastCheckTimeMs and nowTimeMs in case of there is some one
        // modify system time
        lastCheckTimeMs = lastCheckTimeMs <= nowTimeMs ? lastCheckTimeMs : 0;

        long timeDistanceMs = nowTimeMs - lastCheckTimeMs;

        // The limit is 21,600,000 ms. A last check 7 hours ago on Wi-Fi triggers a check; 5 hours
        // ago does not.
        if (timeDistanceMs > (1000 * 60 * 60 * 6)) {// 6 hours
            if (NetUtil.isWifiConnected(this)) {// wifi only
                runUpdateCheck(true);

                // The timestamp is stored only when a check actually runs. A launch without Wi-Fi
                // leaves it as it was, so the next launch on Wi-Fi tries again.
                sp.putLong("base_info", "LAST_CHECK_TIME_KEY", nowTimeMs);
            }
        }
    }

    /**
     * With no network it shows a toast and returns. Otherwise it checks even without Wi-Fi; only
     * the toast text differs.
     */
    private void checkUpdateManually() {
        if (!NetUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.current_no_net, Toast.LENGTH_SHORT)
                    .show();

            return;
        }

        if (!NetUtil.isWifiConnected(this)) {
            Toast.makeText(this,
                    R.string.current_network_no_wifi,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.update_checking,
                    Toast.LENGTH_SHORT).show();
        }
        runUpdateCheck(false);
    }

    private void runUpdateCheck(boolean isAuto) {
        // A new UpdateManager is made for every check; the flag tells it whether the check is
        // automatic or manual.
        UpdateManager updateMgr = new UpdateManager(this);
        updateMgr.checkUpdate(isAuto);
    }

    /**
     * 无网络，无wifi时的界面
     */
    public void showNoWifiLayout() {
        noWifiLayout.setVisibility(View.VISIBLE);
        wifiAvailableLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);
    }

    public void showWifiLayout() {
        noWifiLayout.setVisibility(View.GONE);
        wifiAvailableLayout.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.GONE);
        // The SSID is read again each time the panel is shown, so the label follows the current
        // network.
        String ssid = wifiManager.getConnectionInfo().getSSID();

        if (TextUtils.isEmpty(ssid)) {
            wifiNameText.setText("");
        } else {
            wifiNameText.setText(ssid.replace("\"", ""));
        }
    }

    public void showConnectedLayout() {
        noWifiLayout.setVisibility(View.GONE);
        wifiAvailableLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.VISIBLE);

        String ssid = wifiManager.getConnectionInfo().getSSID();

        if (TextUtils.isEmpty(ssid)) {
            connectedWifiNameText.setText("");
        } else {
            connectedWifiNameText.setText(ssid.replace("\"", ""));
        }
    }

    private void showConnectDialog() {
        connectDialog.show();
    }

    private void dismissConnectDialog() {
        // The isShowing guard lets handler codes call this whether or not the dialog is open.
        if (connectDialog.isShowing()) connectDialog.dismiss();
    }

    /**
     * Each call starts a new thread. Quick repeated events can queue several panel messages, and
     * the last one to arrive decides the panel.
     */
    public void checkNetworkState() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Waits one second so the Wi-Fi state can settle after a broadcast before it
                    // is read.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Wi-Fi plus an active session gives code 7 (connected), Wi-Fi alone gives 1, and
                // no Wi-Fi gives 3.
                if (NetUtil.isWifiConnected(GlobalApplication.getContext())) {
                    if (ConnectionManager.getInstance().isConnected()) {
                        handler.sendEmptyMessage(7);
                    } else {
                        handler.sendEmptyMessage(1);
                    }

                } else {
                    handler.sendEmptyMessage(3);
                }
            }

        }.start();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.main_activity_top_left) {// 设置
            slidingMenu.a();

        } else if (viewId == R.id.main_activity_top_right) {// 弹出更多窗口
            // The popup is built on first tap and reused after that.
            if (topRightDialog == null) {
                topRightDialog = new MorePopup(MainActivity.this, topRightButton, handler);
            }
            topRightDialog.showPopup();

        } else if (viewId == R.id.main_activity_help) {
            startActivityWithAnim(new Intent(MainActivity.this, HelpActivity.class));

        } else if (viewId == R.id.main_activity_top_last_ll) {
            showConnectDialog();

        } else if (viewId == R.id.btn_qrcode) {//扫二维码
            startScan(false);

        } else if (viewId == R.id.btn_disconnect) {//断开
            // Same teardown as message code 19, but without the exit; the network check then moves
            // the UI off the connected panel.
            stopServer();
            ConnectionManager.getInstance().setUserDisconnect(true);
            //terminate all clients
            ClientManager.getInstance().sendToAll(MessageBuilder.buildCloseMessage());
            ClientManager.getInstance().closeAll();
            checkNetworkState();

        } else if (viewId == R.id.lin_tools_scan) {//二维码扫描
            startScan(true);

        } else if (viewId == R.id.lin_tools_light) {// 闪光灯
            // A null camera means the flashlight is off. The indicator changes only when opening
            // or closing succeeds.
            if (camera == null) {
                boolean result = openFlashlight();
                if (result) {
                    flashlightTipsImage.setSelected(true);
                }
            } else {
                boolean result = closeFlashlight();
                if (result) {
                    flashlightTipsImage.setSelected(false);
                }
            }
        } else if (viewId == R.id.lin_tools_app) {
            Intent intent = new Intent(MainActivity.this, ManageAppActivity.class);
            startActivityWithAnim(intent);

        } else if (viewId == R.id.lin_tools_file) {

            String[] permissions = new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // The file manager opens only when no runtime check is needed or storage read is
            // already granted; otherwise the permission screen is shown and the file manager is
            // not opened.
            if (PermissionUtil.isCheckRequired() && PermissionUtil.lacksPermissions(getApplicationContext(), permissions)) {
                PermissionsActivity.start(getApplicationContext(), true, permissions);
            } else {
                Intent fileIntent = new Intent(MainActivity.this, FileManageActivity.class);
                startActivityWithAnim(fileIntent);
            }

        } else if (viewId == R.id.lin_tools_share) {//分享，弹窗
            shareDialog.show();
        } else if (viewId == R.id.lin_hot_spot) {//个人热点

            Intent intent = new Intent(MainActivity.this, PersonApActivity.class);
            //wifi获取地址和热点获取地址不同的情况
            if (hotspotManager.isHotspotEnabled() && !isHotspotWorking()) {
                hotspotManager.setHotspotEnabled(false, hotspotIp);
            }
            startActivityWithAnim(intent);
        }
    }

    /**
     * The QR button passes false and the tools tile passes true; the value goes to the scanner as
     * the isTopHide extra.
     */
    private void startScan(boolean isTopHide) {
        String[] permissions = new String[]{
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE
        };
        // Camera and phone-state permissions must both be held before the scanner opens.
        if (PermissionUtil.isCheckRequired() && PermissionUtil.lacksPermissions(getApplicationContext(), permissions)) {
            PermissionsActivity.start(getApplicationContext(), true, permissions);
        } else {
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            intent.putExtra("isTopHide", isTopHide);
            startActivityForResult(intent, scanRequestCode);
            overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode is " + requestCode);

        if (CaptureActivity.a != null) {
            final String res = CaptureActivity.a.a();

            Logger.debug("scan QR code : " + res);

            if (TextUtils.isEmpty(res)) {
                Toast.makeText(getApplicationContext(), "Scan failed!", Toast.LENGTH_SHORT).show();
            } else if (res.startsWith("airmore:") || (res.startsWith("airmore.") && res.contains(":"))) {
                WebService.start(this);
                connectByQrCode(res);
            } else if (res.startsWith("Pelnemex:") && res.split(":").length > 3) {
                WebService.start(this);
                connectByQrCode(res);
            } else {
                // Text with no known prefix connects only while qrScanPending is set and the text
                // contains a colon; otherwise it is passed to h.a with CaptureActivity.a.
                if (qrScanPending && res.contains(":")) {
                    WebService.start(this);
                    connectByQrCode(res);
                } else {
                    h.a(this, CaptureActivity.a).c();
                }
            }

            // Clearing the field stops the same scan from being handled again on a later activity
            // result.
            CaptureActivity.a = null;
        }
    }

    private void connectByQrCode(final String qrcode) {
        // The code is split on colons, and the first field picks the URL form.
        String[] param = qrcode.split(":");
        StringBuilder sb = new StringBuilder();
        if (param[0].equals("Pelnemex")) {
            sb.append("ws://").append(param[1]).append(":").append(param[2]);
        } else if (param[0].equals("airmore")) {
            sb.append("ws://").append("app.example:8080");
        } else {
            try {
                sb.append("ws://").append(param[0]).append(":8080");
            } catch (Exception e) {
                Logger.error("AirMore QR code error!!");

                return;
            }
        }

        final String url = sb.toString();
        Logger.debug("QR code sendQrToServer url:" + url);

        // The callback gets either an exception, which is only logged, or a v instance, which the
        // success path below uses.
        com.a.a.c.a_2.a().a(url, "my-protocol", new com.a.a.c.a_2.b_2() {

            @Override
            public void a(Exception ex, v webSocket) {
                Logger.debug("onCompleted");
                if (ex != null) {
                    Logger.exception(ex, "onCompleted ex");
                    ex.printStackTrace();
                } else {
                    try {
                        //save device info
                        String deviceId = qrcode.substring(qrcode.lastIndexOf(":") + 1, qrcode.length());
                        DeviceManager.getInstance().saveDeviceId(deviceId);

                        final String sendQrMsg = MessageBuilder.buildQrCodeMessage(qrcode);
                        Logger.debug("send QrCode msg : " + sendQrMsg);
                        webSocket.a(sendQrMsg);
                        // Each string passed to this listener goes to handleQrResponse.
                        webSocket.a(new v.b_2() {

                            @Override
                            public void a(String message) {
                                Logger.debug("QrCode response msg : " + message);
                                handleQrResponse(message);
                            }
                        });
                    } catch (JSONException e) {
                        Logger.exception(e, "onCompleted Exception");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void handleQrResponse(final String message) {
        // Null or blank text is ignored; otherwise the JSON must have Key ResponseDevScanQRImage
        // and Data.Status equal to 1, and parse errors are only printed.
        if (message == null || message.trim().equals("")) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("Key") && jsonObject.getString("Key").trim().equals("ResponseDevScanQRImage")) {
                if (jsonObject.has("Data")) {
                    JSONObject data = jsonObject.getJSONObject("Data");
                    if (data.has("Status") && data.getInt("Status") == 1) {
                        if (data.has("ID")) {
                            data.getString("ID");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits one second before refreshing the hotspot indicator, since isHotspotWorking reads
        // live network addresses.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hotspotTipsImage.setSelected(isHotspotWorking());
            }
        }, 1000);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void stopServer() {
        ServerController.stop();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as the
     * activity.
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        registerReceiver(wifiStateReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        unregisterReceiver(wifiStateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown undoes onCreate's registrations, turns off the flashlight if it is on, and
        // saves this session's launch and exit times.
        ActivityStack.getInstance().remove(this);
        unregisterWifiReceiver();
        ConnectionManager.getInstance().removeListener(eventListener);

        releaseCamera();
        StatisticsManager.exitTime = System.currentTimeMillis();
        StatisticsManager.saveUsage(this, StatisticsManager.launchTime, StatisticsManager.exitTime);
    }


    /**
     * 判断热点是否开启
     */
    public boolean isHotspotWorking() {
        // Starts as true and is cleared by any failed condition. A disabled hotspot still counts
        // as working when Wi-Fi Direct is on, connected and has an IP, on API levels above 15.
        boolean work = true;
        if (!hotspotManager.isHotspotEnabled()) {
            if (!(Build.VERSION.SDK_INT > 15 && WifiDirectBroadcastReceiver.isWifiDirectEnabled()
                    && WifiDirectBroadcastReceiver.isWifiDirectConnected()
                    && !TextUtils.isEmpty(NetUtil.getWifiDirectIp()))) {
                work = false;
            }
        } else {
            // Index 0 holds the LAN address and index 1 the subnet; both are compared with the
            // device's current pair.
            String[] lan = hotspotManager.getLanInfo();
            String lanIp = null;
            if (lan == null) {//无法获取到lanIp
                work = false;
            } else {
                lanIp = lan[0];
                // The address is cached before the comparison, so a hotspot whose address does not
                // match still leaves its IP in hotspotIp.
                hotspotIp = lanIp;
                String[] current = AddressUtil.getAddressAndSubnet(this);
                // A mismatch in either the address or the subnet marks the hotspot as not working.
                if (!current[0].equals(lan[0]) || !current[1].equals(lan[1])) {
                    work = false;
                }
            }
        }
        return work;
    }

    /**
     * Every screen opened from here slides in from the right, the same as the scanner launch.
     */
    protected void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
    }

    /*统计上报*/
    private boolean qrSyncRunning = false;

    /**
     * Runs on the ThreadManager pool. Each stored record is reported in turn, and only records
     * whose report succeeds are deleted, so failed ones remain in the store and are tried again on
     * a later launch.
     */
    private void uploadAppInfo() {
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // qrSyncRunning stops a second pass from starting while one is still going;
                // nothing runs without a network.
                if (NetUtil.isNetworkAvailable(getApplicationContext()) && !qrSyncRunning) {
                    qrSyncRunning = true;
                    List<UsageRecord> devs = StatisticsManager.getUsageRecords(getApplicationContext());
                    if (devs != null && devs.size() > 0) {
                        final UsageRecordDao recorder = new UsageRecordDao(getApplicationContext());
                        for (final UsageRecord bean : devs) {
                            boolean report = reportDevice(bean);
                            if (report) {
                                recorder.delete(bean);
                            }
                        }
                    }

                    qrSyncRunning = false;
                }
            }
        });
    }

    private boolean reportDevice(final UsageRecord bean) {
        boolean success = false;
        try {
            if (StringUtil.isNumeric(bean.startTime) && StringUtil.isNumeric(bean.endTime)) {
                // Both times must be numeric strings before they are turned into longs for the
                // request parameters.
                Map<String, String> params = ClientInfoParams.build(Long.valueOf(bean.startTime), Long.valueOf(bean.endTime));

                com.b.a.a.a.b_2 builder = com.b.a.a.a_2.d().a("http://support.vendor.example/api/client");
                builder.a(params);
                ab response = builder.a().c();
                // A null response counts as a failure, so the record is kept.
                if (null == response) return success;

                String result = response.f().e();

                JSONObject json = new JSONObject(result);
                if (json.has("state")) {
                    String state = json.getString("state");
                    // Success only when the JSON field state equals the string 1; a missing state
                    // field, a parse error or any exception returns false.
                    return "1".equals(state);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * 闪光灯
     */
    @SuppressWarnings("deprecation")
    private boolean openFlashlight() {
        // Opens the camera lazily. If the open throws, camera is set back to null and checkCamera
        // reports the error.
        boolean result = false;
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
        }
        if (checkCamera()) {
            try {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                // A preview needs a texture or surface before startPreview, so an unused
                // SurfaceTexture is attached. The torch mode is applied before the preview starts.
                SurfaceTexture mSurfaceTexture = new SurfaceTexture(0);
                camera.setPreviewTexture(mSurfaceTexture);
                camera.setParameters(parameters);
                camera.startPreview();
                // The result is true only when every call succeeds. Any exception is printed and
                // false is returned, and the camera stays open.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private boolean closeFlashlight() {
        // Fails, with the error toast, when no camera is open; otherwise it releases the camera
        // and reports success.
        boolean result = false;
        if (checkCamera()) {
            result = true;
            releaseCamera();
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private void releaseCamera() {
        // Turns the flash off, stops the preview and releases the camera. If any call throws,
        // camera is not reset and stays non-null.
        if (camera != null) {
            try {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkCamera() {
        // A null camera or a device without a camera both show the same toast and return false.
        if (camera == null || !hasCameraFeature()) {
            Toast.makeText(this, R.string.camera_initialize_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean hasCameraFeature() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Non-null only while the flashlight is on. onClick uses it to choose between open and close,
     * and onDestroy releases it.
     */
    @SuppressWarnings("deprecation")
    private Camera camera;
    private Camera.Parameters parameters;
}
