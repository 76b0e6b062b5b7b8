/*
 * Request for a URL whose method is set to GET right after the parent constructor runs.
 */
package com.selmelia.andframe.bigapple.http2.request;

import java.net.MalformedURLException;

public class HttpGet extends HttpRequest {

    public HttpGet(String url) throws MalformedURLException {
        super(url);
        setMethod("GET");
    }

}
