package com.chinamobile.ots.saga.moscheck.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * @ClassName: Mos_Database
 * @Description: 数据库操作
 */
public class Mos_Database {

    /**
     * There is one instance per process. db is opened once by the first getInstance call and
     * reused by every later caller, whatever Context they pass.
     */
    private static Mos_Database        instance    = null;
    private static Mos_SqliteOpenhelper mOpenHelper=null;
    private Cursor                     cursor;
    private static SQLiteDatabase      db;
    
    /**
     * 构造方法
     * @param context
     */
    private Mos_Database(Context context) {
        mOpenHelper   = new Mos_SqliteOpenhelper(context);
    }

    /**
     * Synchronized so that two first callers cannot both build the helper and open the database.
     */
    public static synchronized Mos_Database getInstance(Context context) {
        if (null == instance) {
            instance = new Mos_Database(context);
            db = mOpenHelper.getWritableDatabase();
        }
        return instance;
    }

    /**
     * @Title: selectmosstatus 
     * @Description: 查询
     * @return
     */
    public Cursor selectmosstatus() {
        String sql = "select * from mosstatus";
        // Each select overwrites the cursor field. The caller owns the returned cursor and must
        // close it, as MosCheckManagerThread does.
        cursor = db.rawQuery(sql, null);
        return cursor;
    }

    /**
     * @Title: updatemosstatus 
     * @Description: 更新
     * @param mosscore
     * @param mostag
     */
    public void updatemosstatus(String mosscore, String mostag)
    {
        String sql = "update mosstatus set mosscore=? where mostag=?";
        // This changes every row with this mostag. The table has no key, so duplicate tags are all
        // updated.
        db.execSQL(sql, new Object[] { mosscore, mostag });
    }

    /**
     * @Title: updatemos 
     * @Description: 更新
     * @param mosscore
     * @param mostag
     * @param mostime
     */
    public void updatemos(String mosscore, String mostag, String mostime)
    {
        // Rows are matched by time here, and mostag itself is rewritten.
        String sql = "update mosstatus set mosscore=?,mostag=? where time=?";
        db.execSQL(sql, new Object[] { mosscore, mostag, mostime });
    }

    /**
     * @Title: insertmosstatus 
     * @Description: 插入
     * @param time
     * @param mostag
     * @param mosscore
     * @param appid
     * @param audioid
     * @param testmode
     */
    public void insertmosstatus(String time, String mostag, String mosscore, String appid, String audioid, String testmode)
    {
        String sql = "insert into mosstatus (time,mostag,mosscore,appid,audioid,testmode) values (?,?,?,?,?,?)";
        // All six values are stored as text. Nothing prevents a second row with the same time or
        // tag.
        db.execSQL(sql, new Object[] { time, mostag, mosscore, appid, audioid, testmode });
    }

    /**
     * @Title: selectmos 
     * @Description: 查询
     * @param tag
     * @return
     */
    public Cursor selectmos(String tag){
        String sql="select * from mosstatus where mostag=?";
        cursor=db.rawQuery(sql, new String[]{tag});
        return cursor;
    }
    
    /**
     * @Title: selectmostime 
     * @Description: 查询
     * @param time
     * @return
     */
    public Cursor selectmostime(String time){
        String sql="select * from mosstatus where time=?";
        cursor=db.rawQuery(sql, new String[]{time});
        return cursor;
    }
}
