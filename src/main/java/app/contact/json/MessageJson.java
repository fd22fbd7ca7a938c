/*
 * Builds the JSON strings for call and app-notification messages, each wrapped in an envelope with
 * ID, Name and Msg keys, the same shape ClipboardHistory sends. App notification text comes either
 * from inflating the notification's view and collecting its text views, or from the title, text
 * and subtext extras of a Bundle. The shown name is the app label looked up by package name. JSON
 * errors are logged and whatever was built so far is returned, while the notification builders
 * return null when the input or the extracted content is empty.
 */
package app.contact.json;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.pelnemex.airmore.receiver.PhoneReceiver;
import com.pelnemex.airmore.service.NotificationViewHelper;
import com.pelnemex.common.StringUtils;
import com.pelnemex.common.logger.Logger;

import app.packages.AppInfo;
import app.packages.PackageScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class MessageJson {


    private static String resolveContactName(Context context, String s) {
        // Falls back to the given string itself when no app info is found for it.
        AppInfo r = new PackageScanner(context).getAppInfo(s);
        return r != null ? r.label : s;
    }

    public static String buildCallNotify(String id, String phone, String showName, String portrait, String stamp) {
        JSONObject j = new JSONObject();
        try {
            JSONObject m = new JSONObject();
            m.put("Phone", phone);
            // A missing showName falls back to the phone number.
            m.put("ShowName", showName != null ? showName : phone);
            m.put("Portrait", portrait);
            m.put("Content", stamp);
            j.put("ID", id);
            j.put("Name", "CallNotify");
            j.put("Msg", m);
        } catch (Exception e) {
            Logger.e("MsgJson", "notificationToJson: " + e.getMessage());
        }
        return j.toString();
    }

    public static String buildCallStatus(String id, PhoneReceiver.CallingStatus status) {
        JSONObject j = new JSONObject();
        try {
            // Action is 1 only for CallAnswer; every other status gives 0.
            int action = status.equals(PhoneReceiver.CallingStatus.CallAnswer) ? 1 : 0;
            JSONObject m = new JSONObject();
            m.put("Action", action);
            j.put("ID", id);
            j.put("Name", "CallNotify");
            j.put("Msg", m);
        } catch (Exception e) {
            Logger.e("MsgJson", "notificationToJson: " + e.getMessage());
        }
        return j.toString();
    }

    private static String extractNotificationText(Context context, Notification n) {
        ViewGroup notificationView = NotificationViewHelper.inflateNotificationView(context, n);
        List<String> texts = new ArrayList<>();
        NotificationViewHelper.collectTextViews(notificationView, texts);
        // Skips empty and ignorable texts and joins the rest with newlines.
        if (texts.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < texts.size(); i++) {
                String text = texts.get(i);
                if (TextUtils.isEmpty(text) || StringUtils.isIgnorable(text)) {
                    continue;
                }
                if (i > 0) {
                    sb.append("\n");
                }
                sb.append(texts.get(i));
            }
            return sb.toString();
        } else {
            // Returns a single space, which TextUtils.isEmpty does not count as empty, so
            // buildAppNotification still builds a message in this case.
            return " ";
        }
    }

    /**
     * Joins title, text and subtext with newlines and skips empty parts: title "A", empty text and
     * subtext "B" give "A", a newline, then "B".
     */
    private static String extractBundleText(Bundle b) {
        String title = b.getString("android.title");
        CharSequence text    = b.getCharSequence("android.text");
        CharSequence sub     = b.getCharSequence("android.subText");
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(title)) sb.append(title);
        if (!TextUtils.isEmpty(text))  { if (sb.length() > 0) sb.append("\n"); sb.append(text); }
        if (!TextUtils.isEmpty(sub))   { if (sb.length() > 0) sb.append("\n"); sb.append(sub); }
        return sb.toString();
    }

    public static String buildAppNotification(Context context, String packageName, Notification notification) {
        if (TextUtils.isEmpty(packageName) || notification == null) return null;
        // Generates a fresh UUID id on each call, whereas the Bundle variant takes its id from the
        // caller.
        String showName = resolveContactName(context, packageName);
        String content  = extractNotificationText(context, notification);
        if (TextUtils.isEmpty(content)) return null;
        return buildAppNotifyJson(packageName, newMessageId(), showName, content);
    }

    public static String buildAppNotificationFromBundle(Context context, String packageName, String id, Bundle b) {
        if (TextUtils.isEmpty(packageName) || b == null) return null;
        String showName = resolveContactName(context, packageName);
        String content  = extractBundleText(b);
        if (TextUtils.isEmpty(content)) return null;
        return buildAppNotifyJson(packageName, id, showName, content);
    }

    /**
     * Random UUID string, also used by ClipboardHistory to give received clips that have no id.
     */
    public static String newMessageId() {
        return UUID.randomUUID().toString();
    }

    private static String buildAppNotifyJson(String packageName, String id, String showName, String content) {
        JSONObject clipboard = new JSONObject();
        try {
            JSONObject m = new JSONObject();
            m.put("PackageName", packageName);
            m.put("ShowName", showName);
            m.put("Content", content);
            clipboard.put("ID", id);
            clipboard.put("Name", "AppNotify");
            clipboard.put("Msg", m);
        } catch (Exception e) {
            Logger.e("MsgJson", "notificationToJson: " + e.getMessage());
        }
        return clipboard.toString();
    }
}
