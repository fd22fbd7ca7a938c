/*
 * Builds the "more" page of the home screen: a header with device info, a two-row grid of feature
 * shortcuts, and rows for the guide, feedback and about pages. initView looks up the views, fills
 * the grid from buildMenuItems through MenuAdapter, wires the click handlers and creates the
 * WifiHelper that isHotspotOn reads. Each grid tap goes through onGridItemClick, which may switch
 * off a mismatched hotspot or stop for missing permissions before it opens the item's target
 * activity with a right-slide animation. isHotspotOn is shared by the adapter, which uses it to
 * pick the hotspot mark, and by the click handler, and it records the running hotspot's name in
 * ssid as a side effect.
 */
package com.pelnemex.airmorenew.connect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airmore.R;

import lib.app.mvp.view.BaseView;
import app.core.view.util.ViewHelper;

import com.pelnemex.airmorenew.helper.HotspotConfig;
import com.pelnemex.airmorenew.g.i.titlebar.TopBarHolder;
import com.pelnemex.airmorenew.ui.activity.AboutActivity;
import com.pelnemex.airmorenew.ui.activity.ClipBoardActivity;
import com.pelnemex.airmorenew.ui.activity.FeedbackActivity;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.activity.HotspotActivity;
import com.pelnemex.airmorenew.ui.activity.LearnMoreActivity;
import com.pelnemex.airmorenew.ui.activity.SettingActivity;
import com.pelnemex.airmorenew.ui.activity.file.AppActivity;
import com.pelnemex.airmorenew.ui.activity.file.FileActivity;
import com.pelnemex.airmorenew.ui.activity.file.StorageActivity;
import com.pelnemex.airmorenew.ui.broadcast.WifiDirectBroadcastReceiver;
import com.pelnemex.airmorenew.ui.frame.ViewHolder;
import com.pelnemex.airmorenew.ui.frame.ViewHolderAdapter;
import com.pelnemex.airmorenew.update.SettingsManager;
import app.util2.UnitFormat;
import com.pelnemex.airmorenew.util.OneTimeFlags;
import com.pelnemex.airmorenew.util.PermissionUtils;
import com.pelnemex.airmorenew.wifi.WifiHelper;
import com.pelnemex.common.PermissionChecker;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.permission.ui.PermissionsActivity;
import com.pelnemex.transfer.ui.activity.ConnectDeviceActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseView {
    private Activity activity;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView deviceNameView;
    private GridView gridView;
    private RelativeLayout guideLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout aboutLayout;

    /**
     * Built in setupGrid; onGridItemClick returns early while it is still null.
     */
    public MenuAdapter adapter;
    /**
     * Title bar borrowed from the host HomeActivity; it may be null, so every use here is guarded.
     */
    public TopBarHolder header;

    /**
     * Set by isHotspotOn from the running hotspot's credentials and passed back when that hotspot
     * is switched off.
     */
    private String ssid;
    /**
     * Created at the end of initView; isHotspotOn and the grid click path both read it.
     */
    private WifiHelper hotspotManager;


    /**
     * Finds the views, then sets up the grid, the click listeners and the hotspot helper in that
     * order; the host must be a HomeActivity or the cast throws ClassCastException.
     */
    @Override
    public void initView() {
        super.initView();
        activity = getHostActivity();
        HomeActivity homeActivity = (HomeActivity) getHostActivity();
        header = homeActivity.getTransferPage();

        RelativeLayout userProfileLayout = (RelativeLayout) findView(R.id.rl_user);
        avatarView = (ImageView) findView(R.id.iv_user_head);
        userNameView = (TextView) findView(R.id.tv_user_name);
        deviceNameView = (TextView) findView(R.id.tv_device_name);
        ImageView ivArrow = (ImageView) findView(R.id.iv_arrow);
        gridView = (GridView) findView(R.id.gv_other_gridview);
        guideLayout = (RelativeLayout) findView(R.id.rl_use_guide);
        feedbackLayout = (RelativeLayout) findView(R.id.rl_feedback);
        aboutLayout = (RelativeLayout) findView(R.id.rl_about);

        setupGrid();
        bindClicks();
        initExtra();

        hotspotManager = new WifiHelper(activity);
    }

    /**
     * Passes the six items from buildMenuItems to MenuAdapter with the ctg_item layout, replaces
     * the pressed-state selector with a transparent drawable, and routes taps to onGridItemClick.
     */
    private void setupGrid() {
        adapter = new MenuAdapter(activity, buildMenuItems(), R.layout.ctg_item);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(parent, view, position, id);
            }
        });

        // The grid is sized to two rows of items plus a small margin
        ViewHelper.measure(gridView);
        int h = gridView.getMeasuredHeight();
        int pad = UnitFormat.dpToPx(activity, 5.0F);
        // Example: a measured height of 240 px and a 5 dp margin that converts to 15 px give 240 *
        // 2 + 15 = 495 px.
        h *= 2;
        h += pad;
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.height = h;
        gridView.setLayoutParams(layoutParams);
    }

    /**
     * The settings icon (only when header exists) and the guide row call startActivityWithAnim
     * directly, and the guide adds exit_animation=true as an extra; feedback and about go through
     * openActivity with no extras.
     */
    private void bindClicks() {
        if (header != null) {
            header.settingIcon.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    startActivityWithAnim(intent);
                }
            });
        }
        guideLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, LearnMoreActivity.class);
                intent.putExtra("exit_animation", true);
                startActivityWithAnim(intent);
            }
        });
        feedbackLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(FeedbackActivity.class);
            }
        });
        aboutLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(AboutActivity.class);
            }
        });
    }

    /**
     * Handles one grid tap: hotspot cleanup first, then the permission gate for phone transfer,
     * then launching the target and clearing the item's one-time badge.
     */
    private void onGridItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if (adapter == null) {
            return;
        }

        MenuItem menuItem = adapter.getItem(position);

        // A running hotspot that does not match the saved AP settings is switched off first
        if (menuItem.key.equals("hot_spot") && hotspotManager.isHotspotEnabled() && !isHotspotOn()) {
            hotspotManager.setHotspotEnabledSimple(ssid, false);
        }

        if (menuItem.key.equals("phone_transfer")) {
            // On runtime-permission devices with any listed permission missing, the first tap
            // opens PermissionsActivity and marks ALL_PERMISSION done, and later taps show the
            // settings dialog instead; either way the return keeps ConnectDeviceActivity from
            // opening.
            if (PermissionChecker.isRuntimeSupported() && PermissionChecker.lacksPermissions(activity, PermissionUtils.PermissionGroups.permissions)) {
                if (OneTimeFlags.isFirstTime("ALL_PERMISSION")) {
                    PermissionsActivity.start(activity, true, PermissionUtils.PermissionGroups.permissions);
                    OneTimeFlags.markDone("ALL_PERMISSION");
                } else {
                    showPermissionDialog();
                }
                return;
            }
        }

        openActivity(menuItem.target);

        // Only items built with showBadge true, which is just the clipboard item, reach this; the
        // key is recorded as a hidden hint so that convert keeps the red dot off on later binds,
        // and the item and grid are refreshed at once.
        if (menuItem.showBadge && !SettingsManager.getInstance().isHintHidden(menuItem.key)) {
            SettingsManager.getInstance().addHiddenHint(menuItem.key);
            menuItem.setShowBadge(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick cancel or the settings button, which
     * opens this app's system details page.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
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
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Uses the standard application-details settings action with a package: URI naming the host's
     * package; any failure is only printed.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:" + getHostActivity().getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more;
    }

    /**
     * Five parallel arrays indexed together: entry i of each describes grid cell i, so adding or
     * reordering an item means editing all five at the same position. The loop runs over
     * names.length, so a shorter array throws ArrayIndexOutOfBoundsException. Only clipboard
     * starts with a badge.
     */
    private List<MenuItem> buildMenuItems() {
        String[] names = new String[]{"file_manager", "phone_transfer", "app_manager", "hot_spot", "storage_manager", "clipboard"};
        boolean[] showBadge = new boolean[]{false, false, false, false, false, true};
        int[] iconIds = new int[]{R.mipmap.server_file_manager, R.mipmap.server_phone_transfer,
                R.mipmap.server_app_manager, R.mipmap.server_hotspot_manager, R.mipmap.server_storage_manager, R.mipmap.server_clipboard};
        int[] names1 = new int[]{R.string.home_tab_file, R.string.phone_transfer, R.string.app_manager, R.string.hot_spot, R.string.storage_manager, R.string.clipboard_text};
        Class[] targets = new Class[]{FileActivity.class, ConnectDeviceActivity.class, AppActivity.class, HotspotActivity.class, StorageActivity.class, ClipBoardActivity.class};
        List<MenuItem> itemArray = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            MenuItem item = new MenuItem(names[i], iconIds[i], names1[i], targets[i]);
            item.setShowBadge(showBadge[i]);
            itemArray.add(item);
        }
        return itemArray;
    }

    public void refresh() {
    }

    /**
     * Shows the bundled avatar and puts the device model string in both the user name and the
     * device name fields.
     */
    public void updateUserInfo() {
        avatarView.setImageResource(R.mipmap.avatar);
        userNameView.setText(Build.MODEL);
        deviceNameView.setText(Build.MODEL);
    }

    public void showSettingEntry() {
        if (header != null) {
            header.settingIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while isNavigating() returns true; otherwise starts the intent and slides the
     * new page in from the right while the current one stays still.
     */
    public void startActivityWithAnim(Intent intent) {
        if (isNavigating()) {
            return;
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
    }

    public void openActivity(Class target) {
        Intent intent = new Intent(activity, target);
        startActivityWithAnim(intent);
    }

    /**
     * One grid cell: key is checked by the click and bind code and doubles as the hint key in
     * SettingsManager, iconRes and titleRes are resources, target is the activity to open, and
     * showBadge asks for the red dot.
     */
    class MenuItem {
        public String key;
        public int iconRes;
        public int titleRes;
        public boolean showBadge;
        public Class target;

        public MenuItem(String s, int iconRec, int titleRec, Class target) {
            key = s;
            iconRes = iconRec;
            titleRes = titleRec;
            this.target = target;
        }

        public void setShowBadge(boolean visible) {
            showBadge = visible;
        }
    }

    /**
     * Binds MenuItems into ctg_item views; getCount and getItem read the items list held by
     * ViewHolderAdapter.
     */
    public class MenuAdapter extends ViewHolderAdapter<MenuItem> {

        public MenuAdapter(Context c, List<MenuItem> d, int layoutId) {
            super(c, d, layoutId);
        }

        @Override
        public void convert(ViewHolder vh, MenuItem d) {
            ViewHolder holder = vh;
            vh.setImageResource(R.id.iv_icon, d.iconRes);
            vh.setText(R.id.tv_name, context.getString(d.titleRes));

            TextView text = (TextView) holder.getView(R.id.tv_name);
            text.setTextColor(text.getResources().getColor(R.color.text_ltblack_color));

            // The iv_red view serves as the badge and, for hot_spot, as the on/off status mark.
            // hot_spot is built with showBadge false, so it always takes the else branch and shows
            // ic_mark_on when isHotspotOn is true and ic_mark_off otherwise; other items with no
            // pending badge hide the view.
            ImageView markView = (ImageView) holder.getView(R.id.iv_red);
            if (d.showBadge && !SettingsManager.getInstance().isHintHidden(d.key)) {
                markView.setVisibility(View.VISIBLE);
            } else {
                markView.setVisibility(View.GONE);
                if (d.key.equals("hot_spot")) {
                    markView.setVisibility(View.VISIBLE);
                    if (isHotspotOn()) {
                        markView.setImageResource(R.mipmap.ic_mark_on);
                    } else {
                        markView.setImageResource(R.mipmap.ic_mark_off);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return items.get(position);
        }
    }

    private void initExtra() {
    }

    /**
     * Whether the hotspot is on with the saved AP settings; without a running
     * hotspot, a Wi-Fi Direct connection with a known Wi-Fi name also counts.
     */
    public boolean isHotspotOn() {
        // With no hotspot running, the result rests on Wi-Fi Direct alone: an API level above 15,
        // the receiver reporting it enabled, and a non-empty current Wi-Fi name.
        if (!hotspotManager.isHotspotEnabled()) {
            return Build.VERSION.SDK_INT > 15 && WifiDirectBroadcastReceiver.isEnabled() && !TextUtils.isEmpty(NetworkUtils.getWifiName());
        }
        String[] hotspotFeature = hotspotManager.getHotspotCredentials();
        // Credentials that cannot be read count as off.
        if (hotspotFeature == null) {
            return false;
        }
        // Side effect that onGridItemClick relies on when it switches the hotspot off.
        ssid = hotspotFeature[0];
        String[] ap = HotspotConfig.getInstance().getApInfo();
        // Both the first and second entries must match the saved AP info from HotspotConfig; a
        // hotspot running with any other settings reports off.
        return ap[0].equals(hotspotFeature[0]) && ap[1].equals(hotspotFeature[1]);
    }
}
