/*
 * Wraps one Android SharedPreferences file, opened in private mode under a name each subclass
 * passes to the constructor. Every put opens a fresh editor, writes one key and commits
 * synchronously, so the value is on disk when put returns. The getters read straight from the
 * preferences with a default from the caller or a fixed one.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharedPreferencesBase {
    private SharedPreferences mPref;

    public SharedPreferencesBase(Context context, String prefName) {
        mPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * A new editor is made per call and edits are not batched, so several puts mean several
     * separate commits.
     */
    private SharedPreferences.Editor getEditor() {
        return mPref.edit();
    }

    public void clear() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        editor.commit();
    }

    public boolean exist(String key) {
        return mPref.contains(key);
    }

    public void put(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.commit();
    }

    public void put(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        editor.commit();
    }

    public void put(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        editor.commit();
    }

    public void put(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }


    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return mPref.getString(key, null);
    }

    public long getLong(String key) {
        // Returns -1 when the key is absent, so a stored -1 reads the same as no value.
        return mPref.getLong(key, -1);

    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }


}
