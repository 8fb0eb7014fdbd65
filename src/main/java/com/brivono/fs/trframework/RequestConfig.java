/*
 * Mutable holder that carries one HTTP request's URL, method, timeout, headers and body, and keeps
 * the response text and response headers on the same object. Request headers and response headers
 * are kept in separate fields: params and headers.
 */
package com.brivono.fs.trframework;

import java.net.Proxy;
import java.util.HashMap;

final class RequestConfig {
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Request headers are stored in params and read back through getParams, not through
     * getResponseHeaders.
     */
    public void setHeaders(HashMap headers) {
        this.params = headers;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public String getHttpMethod() {
        return method;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public void setResponseHeaders(HashMap responseHeaders) {
        this.headers = responseHeaders;
    }

    public HashMap getParams() {
        return params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResponseText() {
        return responseText;
    }

    /**
     * No method of this class assigns proxy, so it stays null unless the field is set directly.
     */
    public Proxy getProxy() {
        return proxy;
    }

    public HashMap getResponseHeaders() {
        return headers;
    }

    /**
     * Defaults to 0 when setTimeout was never called.
     */
    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    protected byte[] body;
    protected String responseText;
    protected HashMap headers;
    protected HashMap params;
    protected String url;
    protected int timeout;
    protected String method;
    protected Proxy proxy;
}
