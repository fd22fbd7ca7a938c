/*
 * Checks QR codes, derives the WebSocket URL they point to, and extracts the payload after the
 * last colon. parseServerUrl accepts only codes that pass isValidQrCode, then chooses one of three
 * URL shapes from the first colon-separated field.
 */
package app.connect;

import android.text.TextUtils;

import com.pelnemex.common.logger.Logger;

public class QrCodeParser {
    // relay that "linkhub:" codes are sent to; runs and tests point it at a local one
    public static String relayUrl = "wss://linkhub.example/wss";

    public static String parseServerUrl(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        if (!isValidQrCode(code)) return null;
        try {
            String[] codeArrs = code.split(":");
            StringBuilder sb = new StringBuilder();
            if (codeArrs[0].equals("Acmecorp") && codeArrs.length > 3) {
                sb.append("wss://");
                sb.append(codeArrs[1]);
                sb.append(":");
                sb.append(codeArrs[2]);
            } else if (codeArrs[0].equals("linkhub")) {
                // A bare relay prefix ignores the rest of the code and uses the configurable
                // relayUrl.
                sb.append(relayUrl);
            } else {
                // Reached by dotted relay codes: everything before the first colon becomes the
                // host, and /wss is appended.
                sb.append("wss://");
                sb.append(codeArrs[0]);
                sb.append("/wss");
            }

            return sb.toString();
        } catch (Exception ex) {
            Logger.logError("LinkHub QR code error!!");
        }
        return null;
    }

    public static String extractPayload(String code) {
        if (!TextUtils.isEmpty(code)) {
            // For example, a:b:XYZ gives XYZ, while a code with no colon, or one ending in a
            // colon, gives null.
            int lastColon = code.lastIndexOf(":");
            int startPoint = lastColon + 1;
            int endPoint = code.length();

            if (lastColon > -1 && startPoint < endPoint) {
                return code.substring(startPoint, endPoint);
            }
        }
        return null;
    }


    /**
     * 判断二维码是否有效
     */
    public static boolean isValidQrCode(String code) {
        // Accepts the relay prefix followed by a colon, the relay prefix with a dot and a colon
        // somewhere, or the other prefix with more than three fields. Because split drops trailing
        // empty fields, A:b:c: counts as only three fields.
        if (TextUtils.isEmpty(code)) return false;

        return (code.startsWith("linkhub:"))
                || (code.startsWith("linkhub.") && code.contains(":"))
                || (code.startsWith("Acmecorp:") && code.split(":").length > 3);
    }

}
