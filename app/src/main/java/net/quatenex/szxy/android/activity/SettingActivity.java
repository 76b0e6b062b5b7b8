/*
 * Lets the user switch message sound, message vibration and cache clearing on or off, and attaches
 * the context-aware seek bar for message frequency. Each checkbox starts from the value saved in
 * PreferenceStore. Each toggle is written back to the store through onPreferenceChange.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.view.SeekBarPreference;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
    // 保密设置
    private CheckBoxPreference cacheCleanPref;
    // 频率
    private SeekBarPreference newMsgSpeedPref;
    // 声音
    private CheckBoxPreference newMsgSoundPref;
    // 震动
    private CheckBoxPreference newMsgShakePref;
    private PreferenceStore settings;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and before the preference layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.setting);

        // 数据加载
        settings = PreferenceStore.getInstance(this);

        // 声音
        newMsgSoundPref = (CheckBoxPreference) findPreference("new_msg_sound");
        newMsgSoundPref.setOnPreferenceChangeListener(this);
        // If nothing is stored yet, sound defaults to on, while vibration and cache cleaning below
        // default to off.
        newMsgSoundPref.setChecked((Boolean) settings.get("new_msg_sound", Boolean.valueOf(true), Types.BOOLEAN));
        // 震动
        newMsgShakePref = (CheckBoxPreference) findPreference("new_msg_shake");
        newMsgShakePref.setOnPreferenceChangeListener(this);
        newMsgShakePref.setChecked((Boolean) settings.get("new_msg_shake", Boolean.valueOf(false), Types.BOOLEAN));
        // 刷新频率
        newMsgSpeedPref = (SeekBarPreference) findPreference("new_msg_speed");
        // The seek bar gets no change listener here, so onPreferenceChange never sees it and its
        // casts only ever meet checkbox values.
        newMsgSpeedPref.setContext(this);

        // 保密设置
        cacheCleanPref = (CheckBoxPreference) findPreference("cache_clean");
        cacheCleanPref.setOnPreferenceChangeListener(this);
        cacheCleanPref.setChecked((Boolean) settings.get("cache_clean", Boolean.valueOf(false), Types.BOOLEAN));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue)
    {
        ((CheckBoxPreference) preference).setChecked((Boolean) objValue);
        // The preference key doubles as the store key, so the keys read in onCreate and written
        // here stay in step; returning true lets the framework accept the change too.
        settings.put(preference.getKey(), objValue, Types.BOOLEAN);
        return true;
    }

}
