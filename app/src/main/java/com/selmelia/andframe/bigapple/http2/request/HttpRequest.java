/*
 * Holds a parsed URL and an HTTP method string that defaults to GET; the constructor rejects
 * malformed URLs with MalformedURLException.
 */
package com.selmelia.andframe.bigapple.http2.request;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP 请求：地址和请求方法
 */
public class HttpRequest {

    private final URL url;
    private String method = "GET";

    public HttpRequest(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
