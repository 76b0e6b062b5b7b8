/*
 * Wraps the app's default SharedPreferences behind one shared instance, reading and writing values
 * whose Java type is picked by a Types constant. getInstance must run first, because it binds the
 * preferences that get reads and that the lazily created editor comes from. Every put or remove
 * commits at once.
 */
package net.quatenex.szxy.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.quatenex.szxy.android.enums.Types;

/**
 * 应用级偏好信息
 */
public class PreferenceStore{

    private static final PreferenceStore instance = new PreferenceStore();
    private SharedPreferences preferences;

    private PreferenceStore(){
    }

    public static PreferenceStore getInstance(Context context){
        // Rebinds preferences on every call, but an editor that already exists is kept, not
        // recreated.
        instance.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return instance;
    }

    /**
     * defaultValue must match the wrapper class of the type: INTEGER needs an Integer such as 1,
     * or the cast throws ClassCastException. Any other Types constant yields null.
     */
    public Object get(String key, Object defaultValue, Types type){
        Object result;
        switch (type){
            case STRING:
                result = preferences.getString(key, (String)defaultValue);
                break;
            case INTEGER:
                result = preferences.getInt(key, (Integer)defaultValue);
                break;
            case FLOAT:
                result = preferences.getFloat(key, (Float)defaultValue);
                break;
            case BOOLEAN:
                result = preferences.getBoolean(key, (Boolean)defaultValue);
                break;
            case LONG:
                result = preferences.getLong(key, (Long)defaultValue);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    private SharedPreferences.Editor editor;
    /**
     * Writes through the matching typed setter and then commits synchronously. A type outside the
     * five cases writes nothing but still commits.
     */
    public void put(String key, Object value, Types type){
        if(editor == null){
            ensureEditor();
        }
        switch (type){
            case STRING:
                editor.putString(key, (String)value);
                break;
            case INTEGER:
                editor.putInt(key, (Integer)value);
                break;
            case FLOAT:
                editor.putFloat(key, (Float)value);
                break;
            case BOOLEAN:
                editor.putBoolean(key, (Boolean)value);
                break;
            case LONG:
                editor.putLong(key, (Long)value);
                break;
            default:
                break;
        }
        commit();
    }

    public void remove(String key){
        if(editor == null){
            ensureEditor();
        }
        editor.remove(key);
        commit();
    }

    private synchronized void ensureEditor(){
        // Rechecks inside the lock so that concurrent first writes create only one editor.
        if(editor == null){
            editor = preferences.edit();
        }
    }

    private void commit(){
        if(editor != null){
            // commit() blocks until the changes are written, so put and remove return only after
            // storage is updated.
            editor.commit();
        }
    }


}
