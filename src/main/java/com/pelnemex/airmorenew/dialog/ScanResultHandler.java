/*
 * Handles a zxing scan result: for request code 1, valid QR content starts the web service and an
 * asynchronous connection; any result not handled that way is shown by zxing's generic result
 * handler.
 */
package com.pelnemex.airmorenew.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import app.connect.QrCodeConnector;
import app.connect.QrCodeParser;

import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.common.logger.Logger;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.Result;

public class ScanResultHandler {

    /**
     * Returns true only for request code 1 with non-empty content that QrCodeParser accepts. Empty
     * content shows a toast and returns false, so the generic handler then runs as well.
     */
    private static boolean tryHandleScanResult(Activity activity, int requestCode, int resultCode, Result scanResult) {
        if (requestCode == 1) {
            String content = scanResult.getText();
            Logger.debug("ScanResultLogic", "scan QR code : " + content);

            if (TextUtils.isEmpty(content)) {
                Toast.makeText(activity, "Scan failed!", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (QrCodeParser.isValidQrCode(content)) {
                WebService.startWebService(activity.getApplicationContext());
                QrCodeConnector.connectAsync(content);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * A null result is ignored.
     */
    public static void onScanResult(Activity activity, int requestCode, int resultCode, Result result) {
        if (result == null) {
            return;
        }

        if (tryHandleScanResult(activity, requestCode, resultCode, result)) {
            return;
        }

        if (result != null) {
            ResultHandlerFactory.makeResultHandler(activity, result).show();
        }
    }
}
