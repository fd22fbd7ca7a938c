/*
 * Shared helpers for the presenter hosts: build a view delegate through its no-argument
 * constructor, and walk a context chain to find its Activity.
 */
package com.pelnemex.mvpframe.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Constructor;

/**
 * Helpers shared by the presenter hosts.
 */
final class Presenters {

    private Presenters() {
    }

    static <T> T newDelegate(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // setAccessible lets a private or package-private constructor be used; any failure, a
            // missing constructor included, becomes a RuntimeException naming the class.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create view delegate " + type.getName(), e);
        }
    }

    static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity shows up; the application context, whose
        // base is not a wrapper, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
