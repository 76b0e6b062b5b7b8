/*
 * Reuses ModuleMining's fields and columns under another name, and getAllColumns just forwards to
 * getColumns.
 */
package net.quatenex.szxy.android.entity;

import net.quatenex.szxy.android.entity.moduleuser.ModuleMining;

/**
 * 应用人群（旧名称，表mp_module_mining，字段同 ModuleMining）
 */
public class MpModuleMining extends ModuleMining {

    public static String[] getAllColumns() {
        return getColumns();
    }
}
