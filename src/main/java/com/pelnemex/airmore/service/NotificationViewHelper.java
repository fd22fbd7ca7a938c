/*
 * Renders a notification's RemoteViews content into a real view tree and gathers the visible text
 * from it. inflateNotificationView produces the ViewGroup, and collectTextViews walks it
 * depth-first, appending each non-empty TextView text to the caller's list.
 */
package com.pelnemex.airmore.service;

import android.app.Notification;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.List;

public class NotificationViewHelper {

    /**
     * Returns null if inflation throws, for example when contentView is null. If reapply throws,
     * the inflated but unfilled view is returned.
     */
    public static ViewGroup inflateNotificationView(Context context, Notification n) {
        ViewGroup localView = null;
        RemoteViews contentView = n.contentView;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            localView = (ViewGroup) inflater.inflate(contentView.getLayoutId(), null);
            contentView.reapply(context, localView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localView;
    }

    /**
     * Texts are added in view-tree order. A null container adds nothing.
     */
    public static void collectTextViews(ViewGroup container, List<String> result) {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView) {
                String data = ((TextView) child).getText().toString();
                if (data.length() > 0) {
                    result.add(data);
                }
            } else if (child instanceof ViewGroup) {
                collectTextViews((ViewGroup) child, result);
            }
        }
    }
}
