/*
 * LitePal record for one phone number of a received contact, filled by ContactInfo.parse through
 * the package-private parse.
 */
package com.pelnemex.transfer.function.db.bean;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 收到的联系人的一个电话号码
 */
public class PhoneInfo extends DataSupport {
    private String phoneNumber;
    private String mimeType;
    private int type;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getType() {
        return type;
    }

    void parse(JSONObject json) {
        // Missing keys give an empty string or 0 instead of an error.
        phoneNumber = json.optString("PhoneNumber");
        mimeType = json.optString("MimeType");
        type = json.optInt("Type");
    }
}
