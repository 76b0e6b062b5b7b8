/*
 * Background poller for pending MOS scores: after a 6 s start delay it runs executeCheck every 30
 * s until stopThread clears the loop flag. Each check reads every row of the mosstatus table and
 * collects the tags whose score column still holds "waiting". If there are any, it hands them with
 * the IMEI, app id and listener to MosCheckHttpExecute.queryMosScores on this thread.
 */
package com.chinamobile.ots.saga.moscheck;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.ots.saga.moscheck.db.Mos_Database;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MosCheckManagerThread
 * @Description: MOSCheck结果查询线程
 */

public class MosCheckManagerThread extends Thread {

    /** 查询执行周期，默认 30s */
    private long           time        = 30 * 1000;
    /** 循环标志位 */
    private boolean        isInterval  = true;
    private Context        mContext;
    /** 去服务器查询，需要有IMEI与AppID*/
    private String         devImei     = "";
    private String         appid       = "";
    /** 数据库result光标 */
    private Cursor         mCursor;
    /** 监听 */
    private IMosCheckLoopListener listener    = null;
    /** 等待结果的标签列表 */
    private List<String>   listTemp;

    public MosCheckManagerThread(Context mContext, String devImei, String appid, IMosCheckLoopListener listener) {
        this.mContext = mContext;
        this.devImei = devImei;
        this.appid = appid;
        this.listener = listener;
    }

    /**
     * Only clears the flag; a check or sleep already under way finishes first, so the thread ends
     * within about one period.
     */
    public void stopThread() {
        isInterval = false;
    }

    @Override
    public void run() {
        super.run();

        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        while (isInterval) {
            executeCheck();

            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @Title: executeCheck 
     * @Description: 执行MOSCheck结果查询
     */
    public void executeCheck() {
        listTemp = new ArrayList<String>();
        mCursor = Mos_Database.getInstance(mContext).selectmosstatus();
        if (mCursor != null && mCursor.getCount() != 0) {
            while (mCursor.moveToNext()) {
                // Columns are read by position: with the mosstatus layout (time, mostag, mosscore,
                // ...), index 1 is the tag and index 2 the score, and a row counts as pending
                // while that score equals "waiting".
                String tag = mCursor.getString(1);
                String status = mCursor.getString(2);
                if (status.equals("waiting")) {
                    listTemp.add(tag);
                }
            }
            /** 如果标签列表不为空，去服务器查询结果 */
            if (listTemp.size() > 0) {
                MosCheckHttpExecute.queryMosScores(mContext, devImei, appid, listTemp, listener);
            }
        }
        // Closed on every pass, including when no row matched, so no cursor is kept between
        // checks.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }
}
