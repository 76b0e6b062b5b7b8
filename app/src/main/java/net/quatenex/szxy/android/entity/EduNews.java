/*
 * Builds a Column from news-list fields by passing them to Column's constructor in its own order.
 */
package net.quatenex.szxy.android.entity;

import java.util.Date;

/**
 * 教育资讯：栏目的一种，按资讯列表的字段构造
 */
public class EduNews extends Column {

    private static final long serialVersionUID = 3916520218845531207L;

    public EduNews(String id, Date publishTime, String title, Date modifyTime, String pictureUrl, String content,
            String source, String remark, int type) {
        // publishTime and modifyTime swap places here, and the other Column slots get null or 0.
        super(id, type, null, title, modifyTime, publishTime, 0, content, source, remark, pictureUrl, null);
    }
}
