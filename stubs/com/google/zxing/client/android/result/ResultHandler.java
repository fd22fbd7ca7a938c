package com.google.zxing.client.android.result;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.zxing.Result;

/**
 * Stands in for ResultHandler of the app's copy of ZXing's Android client (published by no registry):
 * shows the raw content of a scanned code.
 */
public class ResultHandler {
    private final Activity activity;
    private final Result result;

    ResultHandler(Activity activity, Result result) {
        this.activity = activity;
        this.result = result;
    }

    /**
     * Unlike ZXing's abstract ResultHandler, this stub only shows the raw text.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(result.getBarcodeFormat().toString())
                .setMessage(result.getText())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
