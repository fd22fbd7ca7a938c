/*
 * Summarises one SMS thread by id, message count and last message; toString appends that message's
 * own line only when lastMessage is non-null.
 */
package com.melvovan.odbc.model;

public class SmsThread {
    public String threadId;
    public SmsMessage lastMessage;
    public int count;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mThreadId: ");
        sb.append(threadId);
        sb.append("\n mCount: ");
        sb.append(count);
        if (lastMessage != null) {
            sb.append("\n");
            sb.append(lastMessage.toString());
        }
        return sb.toString();
    }
}
