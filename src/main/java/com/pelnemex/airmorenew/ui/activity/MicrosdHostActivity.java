/*
 * Asks the user to pick a document tree through the system picker and keeps a read and write grant
 * on it. openAuthPage starts the screen from the application context. onCreate opens the picker
 * once. onActivityResult persists the chosen URI's permission, hands the URI to MicrosdUtil and
 * then closes the screen whatever the result. hasAuthPermission reports whether any grant has been
 * persisted.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.common.storage.MicrosdUtil;

/**
 * Lets the user grant write access to the SD card (a document tree) and keeps that grant.
 */
public class MicrosdHostActivity extends Activity {

    private static final int REQUEST_OPEN_TREE = 1;

    /**
     * The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed for it to
     * start one.
     */
    public static void openAuthPage() {
        Context context = GlobalApplication.getAppContext();
        Intent intent = new Intent(context, MicrosdHostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True when the app holds any persisted URI grant at all, not only one for a tree chosen here.
     */
    public static boolean hasAuthPermission() {
        return !GlobalApplication.getAppContext().getContentResolver().getPersistedUriPermissions().isEmpty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance skips this, so recreating the screen does not open a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_OPEN_TREE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result stores nothing, and the screen still finishes below.
        if (requestCode == REQUEST_OPEN_TREE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Persisting the grant lets the access outlive the process, and the flags asked for
            // must be among those the picker granted.
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            MicrosdUtil.setExternalUri(this, uri);
        }
        finish();
    }
}
