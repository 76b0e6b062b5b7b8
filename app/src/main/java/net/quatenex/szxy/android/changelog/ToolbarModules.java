/*
 * Builds a new two-entry toolbar list on every call, refresh first and share second, each entry
 * pairing an icon id with its label.
 */
package net.quatenex.szxy.android.changelog;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;

public class ToolbarModules {
    
    public static List<EtohShowModule> getToolbarModules() {
        List<EtohShowModule> list = new ArrayList<EtohShowModule>();
        list.add(new EtohShowModule(R.drawable.icon_xl_repeat, "刷新"));
        list.add(new EtohShowModule(R.drawable.icon_xl_share, "分享"));
        return list;
    } 
    
}
