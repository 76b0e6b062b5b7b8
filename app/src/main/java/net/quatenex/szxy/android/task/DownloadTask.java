/*
 * Downloads a URL to a local file, streaming the body in 10 KB chunks. When a
 * NumberCircleProgressBar is attached, it is shown during the run and updated with the percentage
 * written so far. request runs in the background and returns the target path on success.
 * onPreExecute shows and resets the bar, onProgressUpdate forwards values to updateProgress, and
 * handleResult hides the bar before passing the result on.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.view.video.NumberCircleProgressBar;

public class DownloadTask extends BaseRequestTask {
    /**
     * Optional view; every use is null-checked, so the task also runs with no bar attached.
     */
    private NumberCircleProgressBar progressBar;

    /**
     * Checked before each chunk is read. Once it is false the loop ends and request still reports
     * success with whatever was written.
     */
    private boolean running = true;

    public DownloadTask(Context context, boolean ruleCheck) {
        super(context, ruleCheck);
    }

    @Override
    protected Result request(KeyValuePair... params) {
        // The first pair holds the source URL and the second the destination file path, both as
        // strings.
        String downloadPath = (String) params[0].getValue();
        String targetPath = (String) params[1].getValue();
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(downloadPath);
            connection = (HttpURLConnection) url.openConnection();
            connection.setAllowUserInteraction(true);

            // Total size from the Content-Length header, used both for the percentage and for the
            // end-of-download check.
            int totallength = connection.getContentLength();
            is = connection.getInputStream();
            File file = new File(targetPath);
            // Creates missing parent directories so the RandomAccessFile below can open the file.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            randomAccessFile = new RandomAccessFile(file, "rw");
            // Writing always starts at the beginning of the file.
            long startPosition = 0L;
            randomAccessFile.seek(startPosition);

            byte[] b = new byte[1024 * 10];
            int j = 0;
            while (running) {
                int len = is.read(b);
                if (len == -1) {
                    break;
                }

                randomAccessFile.write(b, 0, len);
                j += len;

                if (progressBar != null) {
                    // 返回已下载百分比
                    int percentage = (int) (j * 100f / totallength);
                    publishProgress(percentage, 0);
                }

                // Stops as soon as the byte count matches the declared length, without waiting for
                // the stream to report its end.
                if (j == totallength) {
                    break;
                }

                // Pauses 10 ms between chunks; an interrupt here ends the download with the
                // failure result below.
                Thread.sleep(10);
            }

            is.close();
            randomAccessFile.close();
            connection.disconnect();

            return new Result(true, targetPath);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return new Result(false, "下载失败,格式或者路径错误");
        } catch (IOException e) {
            e.printStackTrace();
            return new Result(false, "下载失败,格式或者路径错误");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return new Result(false, "下载失败,格式或者路径错误");
        } finally {
            // Clears the flag on every exit path, including failures.
            running = false;
            // The file and connection are closed inside this check, so they are closed here only
            // when the input stream was opened.
            if (is != null) {
                try {
                    is.close();
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Delegates to updateProgress, which moves the bar to the first value, the percentage
        // published by request.
        updateProgress(values);
    }

    protected void updateProgress(Integer... values) {
        if (progressBar != null) {
            progressBar.setProgress(values[0]);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void handleResult(Result result) {
        if (progressBar != null) {
            // Hides the bar once the download ends, whatever the outcome, before the base class
            // handles the result.
            progressBar.setVisibility(View.INVISIBLE);
        }
        super.handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Shows and resets the bar before the background work begins, so progress starts from
        // zero.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
        super.onPreExecute();
    }

}
