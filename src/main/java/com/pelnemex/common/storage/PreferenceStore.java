/*
 * Wraps Android SharedPreferences in a process-wide singleton that reads and writes typed values
 * in named preference files. setContext must run first, because every read and write goes through
 * getPreferences, which uses the stored context. Each put opens an editor, stores one key and
 * commits synchronously. Several changes can instead be batched with getEditor and handed to
 * commitEditor.
 */
package com.pelnemex.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceStore {

    /**
     * Stays null until setContext is called, so any read or write before that throws a
     * NullPointerException.
     */
    private Context context;
    private PreferenceStore() {}

    /**
     * The holder class is only initialized on the first getInstance call, so the JVM's
     * class-initialization rules create the instance lazily and exactly once.
     */
    private static class InstanceHolder {
        public static final PreferenceStore INSTANCE = new PreferenceStore();
    }

    public static PreferenceStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Returns the result of commit, or false without writing anything when the editor is null.
     */
    public boolean commitEditor(SharedPreferences.Editor editor){
        if(editor!=null){
            return editor.commit();
        }
        return false;
    }

    public boolean getBoolean2(String mPreferencesName, String Key, Boolean DEFAULT_VALUE){
        SharedPreferences sp = getPreferences(mPreferencesName);
        return sp.getBoolean(Key, DEFAULT_VALUE);
    }

    public SharedPreferences.Editor getEditor(String mPreferencesName){
        SharedPreferences preferences = getPreferences(mPreferencesName);
        return preferences.edit();
    }

    public int getInt2(String mPreferencesName, String Key, int DEFAULT_VALUE){
        SharedPreferences sp = getPreferences(mPreferencesName);
        return sp.getInt(Key, DEFAULT_VALUE);
    }

    public long getLong2(String mPreferencesName, String Key, long DEFAULT_VALUE){
        SharedPreferences sp = getPreferences(mPreferencesName);
        return sp.getLong(Key, DEFAULT_VALUE);
    }

    public SharedPreferences getPreferences(String mPreferencesName){
        // Private mode means the files are readable only by this app.
        return context.getSharedPreferences(mPreferencesName, Context.MODE_PRIVATE);
    }

    public String getString2(String mPreferencesName, String Key, String DEFAULT_VALUE){
        SharedPreferences sp = getPreferences(mPreferencesName);
        return sp.getString(Key, DEFAULT_VALUE);
    }

    public Set<String> getStringSet2(String mPreferencesName, String Key, Set<String> DEFAULT_VALUE){
        SharedPreferences sp = getPreferences(mPreferencesName);
        return sp.getStringSet(Key, DEFAULT_VALUE);
    }

    public void putBoolean(String mPreferencesName, String Key, Boolean Val){
        SharedPreferences.Editor sp = getEditor(mPreferencesName);
        sp.putBoolean(Key, Val);
        // commit writes to storage before returning, and its success flag is discarded here.
        sp.commit();
    }

    public void putInt(String mPreferencesName, String Key, int Val){
        SharedPreferences.Editor sp = getEditor(mPreferencesName);
        sp.putInt(Key, Val);
        sp.commit();
    }

    public void putLong(String mPreferencesName, String Key, long Val){
        SharedPreferences.Editor sp = getEditor(mPreferencesName);
        sp.putLong(Key, Val);
        sp.commit();
    }

    public void putString(String mPreferencesName, String Key, String Val){
        SharedPreferences.Editor sp = getEditor(mPreferencesName);
        sp.putString(Key, Val);
        sp.commit();
    }

    public void putStringSet(String mPreferencesName, String Key, Set<String> Val){
        SharedPreferences.Editor sp = getEditor(mPreferencesName);
        sp.putStringSet(Key, Val);
        sp.commit();
    }

}
