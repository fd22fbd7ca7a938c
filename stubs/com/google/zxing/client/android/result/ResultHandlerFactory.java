package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;

/**
 * Stands in for ResultHandlerFactory of the app's copy of ZXing's Android client (published by no registry):
 * makes the handler for a scanned code that the app does not handle itself.
 */
public final class ResultHandlerFactory {

    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        return new ResultHandler(activity, rawResult);
    }
}
