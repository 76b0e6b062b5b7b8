/*
 * One selectable contact row. The user is fixed at construction, while the selected flag can be
 * changed later through setSelected.
 */
package net.quatenex.szxy.android.entity;

import net.quatenex.szxy.android.entity.user.EtohUser;

/**
 * 可选择的用户menu信息类：选择联系人时的一行（用户及是否选中）
 */
public class SelectionMenuDto extends BaseMenuDto {
    private EtohUser user;
    private boolean selected;

    public SelectionMenuDto(EtohUser user, boolean selected) {
        super();
        this.user = user;
        this.selected = selected;
    }

    public EtohUser getUser() {
        return user;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * This is the only mutator, so the row's user cannot be replaced.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
