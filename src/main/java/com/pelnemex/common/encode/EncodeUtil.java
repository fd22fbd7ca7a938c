package com.pelnemex.common.encode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtil {

    // UTF-8 percent-encoding for a header value such as filename*=UTF-8''...: a space is %20, not +.
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}
