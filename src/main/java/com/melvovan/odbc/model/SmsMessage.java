/*
 * Holds one SMS message's fields and prints most of them in one comma-separated line, with the
 * date formatted.
 */
package com.melvovan.odbc.model;

import android.text.format.DateFormat;

public class SmsMessage {
    public long id;
    public String phone;
    public String contactName;
    public long date;
    public String body;
    public int type;
    public String threadId;
    public int readFlag;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String contact = ", ";
        sb.append("mID:");
        sb.append(id);
        sb.append(contact);
        sb.append("mShowName:");
        sb.append(contactName);
        sb.append(contact);
        sb.append("mPhone:");
        sb.append(phone);
        sb.append(contact);
        sb.append("mDate:");
        // Android DateFormat reads date as milliseconds since the epoch and formats it in the
        // device's default time zone on a 24-hour clock; body is not printed.
        sb.append(DateFormat.format("yyyy/MM/dd HH:mm:ss", date).toString());
        sb.append(contact);
        sb.append("mType:");
        sb.append(type);
        sb.append(contact);
        sb.append("mThreadId:");
        sb.append(threadId);
        sb.append(contact);
        sb.append("mRead:");
        sb.append(readFlag);
        return sb.toString();
    }
}
