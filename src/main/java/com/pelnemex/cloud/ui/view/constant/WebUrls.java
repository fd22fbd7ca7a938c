package com.pelnemex.cloud.ui.view.constant;

/**
 * The cloud's web pages that WebPageActivity opens, the account home and the VIP purchase page: stand-in
 * addresses.
 */
public class WebUrls {
    public static final String HOME_URL = "https://cloud.vendor.example/account/";
    public static final String VIP_BUY_URL = "https://cloud.vendor.example/vip/buy/";
}
