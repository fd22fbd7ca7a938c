package com.pelnemex.cloud.ui.view.constant;

/**
 * The cloud's web pages (its server is not part of the project).
 */
public class WebUrls {
    public static final String HOME_URL = "https://cloud.vendor.example/account/";
    public static final String VIP_BUY_URL = "https://cloud.vendor.example/vip/buy/";
}
