/*
 * Plugs the app's own behaviour into the CallbackHub singleton. registerCallbacks builds one
 * anonymous implementation for each of six hub interfaces and stores each with its setter. Every
 * implementation keeps the Context passed to registerCallbacks and uses it whenever the callback
 * later fires. The action callback is the way into the permission flow: the first time it opens
 * the full permission screen, and after that it shows a dialog that can lead to the system
 * app-details page. Until registerCallbacks runs, the hub getters for these slots return null.
 */
package app.connect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import lib.common.app.stack.ActivityStack;

import com.airmore.R;
import com.pelnemex.airmore.activity.AuthDialogHostActivity;
import com.pelnemex.airmore.activity.MPHostActivity;
import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.airmorenew.util.OneTimeFlags;
import com.pelnemex.airmorenew.util.PermissionUtils;
import com.pelnemex.common.PermissionChecker;
import com.pelnemex.permission.ui.PermissionsActivity;

public class AuthFlow {

    /**
     * Lazy singleton using the holder idiom: the JVM initialises SingletonHolder, and so the
     * instance, on the first call, with class-initialisation thread safety.
     */
    public static AuthFlow getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        public static final AuthFlow instance = new AuthFlow();
    }

    /**
     * Builds a prompt with Cancel and Settings buttons, and either button dismisses it. Settings
     * opens this package's system details page. It is shown only from the action callback, once
     * the first-time permission screen has already been used.
     */
    private void showPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.help_text);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(context);
                dialog.dismiss();
            }
        });
        // Turning off cancel means the back key cannot close the dialog, so the user has to press
        // one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings(Context context) {
        try {
            // The action string is the platform's application-details settings action, and the
            // package: URI picks this app's page. Any failure, such as no activity to handle the
            // intent, is only printed.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerCallbacks(final Context context) {

        CallbackHub.ServiceHooks serviceHooks = new CallbackHub.ServiceHooks() {
            @Override
            public NotificationConfig getNotificationConfig() {
                return MusicNotifier.getInstance().initNotificationHolder(context);
            }

            @Override
            public void onServiceReady() {
                GlobalApplication.getInstance().exitApp();
            }
        };
        CallbackHub.getInstance().setServiceHooks(serviceHooks);

        CallbackHub.ActivityProvider activityProvider = new CallbackHub.ActivityProvider() {
            @Override
            public Activity getActivity() {
                ActivityStack activityStack = ActivityStack.getInstance();
                // An empty activity stack gives null, so callers of the provider must handle a
                // null activity.
                if (activityStack.getActivities().size() < 1) return null;
                return activityStack.getTopActivity();
            }
        };
        CallbackHub.getInstance().setActivityProvider(activityProvider);

        CallbackHub.MediaHostCallback mediaHostCallback = new CallbackHub.MediaHostCallback() {
            @Override
            public void onMediaHostOpen() {
                MPHostActivity.launch();
            }
        };
        CallbackHub.getInstance().setMediaHostCallback(mediaHostCallback);

        CallbackHub.AlbumNamesProvider albumNamesProvider = new CallbackHub.AlbumNamesProvider() {
            @Override
            public String getPhotoAlbumName() {
                // Both album names come from the global application context rather than the
                // captured one.
                return GlobalApplication.getAppContext().getString(R.string.my_photo_album);
            }

            @Override
            public String getMusicAlbumName() {
                return GlobalApplication.getAppContext().getString(R.string.my_music_album);
            }
        };
        CallbackHub.getInstance().setAlbumNamesProvider(albumNamesProvider);

        CallbackHub.ConnectCallback connectCallback = new CallbackHub.ConnectCallback() {
            @Override
            public void onAuthRequest(String remoteAddr) {
                AuthDialogHostActivity.start(remoteAddr);
            }
        };
        CallbackHub.getInstance().setConnectCallback(connectCallback);

        CallbackHub.ActionCallback actionCallback = new CallbackHub.ActionCallback() {
            @Override
            public void execute() {
                // If every permission in the group is already granted, nothing happens.
                String[] PERMISSIONS_REQUIRED = PermissionUtils.PermissionGroups.permissions;
                if (PermissionChecker.lacksPermissions(context, PERMISSIONS_REQUIRED)) {
                    // The ALL_PERMISSION flag is marked done straight after the request screen
                    // starts. So every later call with permissions still missing shows the
                    // settings dialog instead, even if the user denied them on that screen.
                    if (OneTimeFlags.isFirstTime("ALL_PERMISSION")) {
                        PermissionsActivity.start(context, true, PERMISSIONS_REQUIRED);
                        OneTimeFlags.markDone("ALL_PERMISSION");
                    } else {
                        showPermissionDialog(context);
                    }
                }
            }
        };
        CallbackHub.getInstance().setActionCallback(actionCallback);
    }


}
