/*
 * Reads and writes app preferences through the application's PreferenceStore, turning this
 * package's Types into the store's own enum by constant name.
 */
package com.selmelia.andframe.bigapple.utils.sharepreference;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import net.quatenex.szxy.android.config.PreferenceStore;

/**
 * 系统偏好设置。与应用的 PreferenceStore 读写同一份偏好（两者的键是共用的，如 has_logined.state）
 */
public class PreferenceModel {

    private final PreferenceStore store;

    private PreferenceModel(PreferenceStore store) {
        this.store = store;
    }

    /**
     * Builds a new thin wrapper per call; all state lives in the shared PreferenceStore.
     */
    public static PreferenceModel instance(Context context) {
        return new PreferenceModel(PreferenceStore.getInstance(context));
    }

    public Object getSystemProperties(String key, Object defaultValue, Types type) {
        return store.get(key, defaultValue, toStoreType(type));
    }

    public void saveSystemProperties(String key, Object value, Types type) {
        store.put(key, value, toStoreType(type));
    }

    private static net.quatenex.szxy.android.enums.Types toStoreType(Types type) {
        // Mapping by name means each Types constant needs a same-named constant in the store's
        // enum, otherwise valueOf throws IllegalArgumentException.
        return net.quatenex.szxy.android.enums.Types.valueOf(type.name());
    }
}
