package com.selmelia.andframe.bigapple.db;

import android.content.Context;

/**
 * 需要 Context 构造的 DAO 基类，与 {@link BasicDao2} 使用同一个数据库和同一把锁
 */
public class BasicDao extends BasicDao2 {

    public BasicDao(Context context) {
        super();
    }

}
