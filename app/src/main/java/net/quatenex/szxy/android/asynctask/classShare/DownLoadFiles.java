/*
 * Downloads the URL given at construction into the given file and returns that file as the
 * Result's data. The params passed to doHttpRequest are ignored.
 */
package net.quatenex.szxy.android.asynctask.classShare;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.HttpUtils;

import java.io.File;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;

public class DownLoadFiles extends AbstractTask {

    private final String url;
    private final File file;

    public DownLoadFiles(Context context, String url, File file, boolean showProgressDialog) {
        super(context, showProgressDialog);
        this.url = url;
        this.file = file;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        try {
            HttpUtils.downloadURLToFile(url, file);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the download gives a failure that carries neither a message nor
            // the file.
            return new Result(false, null);
        }
        return new Result(true, null, file);
    }
}
