/*
 * Downloads one URL into a given local file as an AbstractTask and returns a Result that reports
 * success and carries the file when the download completes.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;

import java.io.File;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;

/**
 * 下载文件到本地的任务
 */
public class DownLoadFiles extends AbstractTask {
    
    /**
     * Both fields are set once in the constructor, so each task instance handles one URL and one
     * target file.
     */
    private final String url;
    private final File file;
    
    public DownLoadFiles(Context context, String url, File file, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
        this.url = url;
        this.file = file;
    }
    
    /**
     * The params argument is unused; the download uses the url and file fields.
     */
    @Override
    protected Result doHttpRequest(Params... params) {
        try {
            // Any exception gives a failed result with no file. Success returns the same File that
            // was passed in.
            com.selmelia.andframe.bigapple.utils.HttpUtils.downloadURLToFile(url, file);
        }catch (Exception e) {
            e.printStackTrace();
            return new Result(false,null);
		}
        return new Result(true,null,file);
    }
    
}
