package com.selmelia.andframe.bigapple.db.helper;

/**
 * SQL 辅助工具
 */
public abstract class SqlUtils {

    /**
     * 生成 n 个占位符的 in 子句，如 n=3 时为 "(?,?,?)"
     */
    public static String getInSQL(int n) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.append(')').toString();
    }
}
