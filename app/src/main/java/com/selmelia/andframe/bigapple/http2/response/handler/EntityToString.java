/*
 * Reads the whole body of an HttpURLConnection into one String, decoded with the given charset or
 * UTF-8 when none is given. Every overload ends in the three-argument method. It copies the stream
 * into memory in chunks of up to 1024 bytes. It can tell a callback about progress after each
 * chunk and once more when the read ends. Read errors reach the caller as IOException.
 */
package com.selmelia.andframe.bigapple.http2.response.handler;

import android.text.TextUtils;

import com.selmelia.andframe.bigapple.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 实体转为字符串
 */
public class EntityToString {

    private static int BUFFER_SIZE = 1024;

    private static String DEFAULT_CHARSET = "utf-8";

    public String toString(HttpURLConnection httpURLConnection) throws IOException {
        // A null charset falls back to UTF-8 in the full method.
        return toString(httpURLConnection, null);
    }

    /**
     * Returns null when the connection yields no input stream.
     */
    public String toString(HttpURLConnection httpURLConnection, HandlerCallBack handlerCallBack, String charset) throws IOException {
        String rtn = null;

        InputStream is = httpURLConnection.getInputStream();
        if (is != null) {
            if (TextUtils.isEmpty(charset)) {
                charset = DEFAULT_CHARSET;
            }
            ByteArrayOutputStream baos = null;
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(is);
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];

                // HttpURLConnection reports -1 when the length is unknown, so callbacks may
                // receive -1 as the total.
                long contentLength = httpURLConnection.getContentLength();
                long transferred = 0;

                int len = -1;
                // A 2,500-byte body gives at least three in-progress callbacks, because each read
                // returns at most 1024 bytes.
                while ((len = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);

                    transferred += len;
                    if (handlerCallBack != null) {
                        handlerCallBack.callBack(contentLength, transferred, false);
                    }
                }

                if (handlerCallBack != null) {
                    // The final call passes true even when no bytes were read.
                    handlerCallBack.callBack(contentLength, transferred, true);
                }
            } catch (Exception e) {
                // read errors are passed on to the caller
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            } finally {
                // Closing the buffered wrapper also closes the connection's stream.
                IOUtils.closeQuietly(bis);
            }

            // Runs only after a complete read; an unknown charset
            // throws here.
            rtn = new String(baos.toByteArray(), charset);
        }

        return rtn;
    }

    public String toString(HttpURLConnection httpURLConnection, String charset) throws IOException {
        return toString(httpURLConnection, null, charset);
    }
}
