/*
 * Runs a runtime permission request inside its own activity and ends with one of three result
 * codes. A caller starts it with startForResult or start, passing the permission names and whether
 * a refusal should show a dialog. onCreate finishes at once when nothing is missing, or asks the
 * system, and onRequestPermissionsResult checks each grant. A refusal with showDialog set opens a
 * dialog offering cancel (denied) or the app's settings page (settings code), and each path ends
 * through finishWith.
 */
package com.pelnemex.permission.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.airmore.R;
import com.pelnemex.common.PermissionChecker;

/**
 * Asks for runtime permissions and answers with a result code:
 * 0 all granted, 1 denied, 2 the user went to the app's settings page.
 */
public class PermissionsActivity extends AppCompatActivity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    public static final int PERMISSIONS_SETTINGS = 2;

    private static final String EXTRA_PERMISSIONS = "extra_permissions";
    private static final String EXTRA_SHOW_DIALOG = "extra_show_dialog";
    private static final int REQUEST_CODE = 0;

    /**
     * The result code comes back through the caller's onActivityResult under the given
     * requestCode.
     */
    public static void startForResult(Activity activity, boolean showDialog, int requestCode, String... permissions) {
        activity.startActivityForResult(buildIntent(activity, showDialog, permissions), requestCode);
    }

    public static void start(Context context, boolean showDialog, String... permissions) {
        Intent intent = buildIntent(context, showDialog, permissions);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; with
        // start() no result reaches the caller.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent buildIntent(Context context, boolean showDialog, String[] permissions) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_SHOW_DIALOG, showDialog);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, such as after rotation, the first run has already asked, so the request
        // is not repeated.
        if (savedInstanceState != null) {
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // If nothing is missing, the activity finishes with granted without showing anything.
        if (PermissionChecker.lacksPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        } else {
            finishWith(PERMISSIONS_GRANTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays come back empty when the request is interrupted; that is treated as a
        // denial. requestCode is not checked, since this activity makes only one request.
        if (grantResults.length == 0) {
            finishWith(PERMISSIONS_DENIED);
            return;
        }
        // The first entry that is not granted decides: with [GRANTED, DENIED] and showDialog false
        // the result is 1, and only all entries granted gives 0.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (getIntent().getBooleanExtra(EXTRA_SHOW_DIALOG, false)) {
                    showMissingPermissionDialog();
                } else {
                    finishWith(PERMISSIONS_DENIED);
                }
                return;
            }
        }
        finishWith(PERMISSIONS_GRANTED);
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.help_text);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWith(PERMISSIONS_DENIED);
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                // The settings page opens and this activity ends at once with code 2; the caller
                // learns nothing of what the user then changes there.
                finishWith(PERMISSIONS_SETTINGS);
            }
        });
        // Back or an outside tap cannot close the dialog, so the activity always finishes through
        // one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
