/*
 * A separator row holding only a name, which is fixed once the row is constructed.
 */
package net.quatenex.szxy.android.entity;

/**
 * 分组标题menu信息类：按首字母分组显示时的分隔行（名称为首字母）
 */
public class SplitMenuDto extends BaseMenuDto {
    private String name;

    public SplitMenuDto(String name) {
        super();
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
