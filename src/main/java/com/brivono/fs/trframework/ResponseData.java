/*
 * Mutable result of one HTTP exchange: status, headers, body, any exception, and the RequestConfig
 * that produced it. Besides the accessors, it offers three helpers: the first value of a header,
 * the body as a JSONObject, and a 2xx success test.
 */
package com.brivono.fs.trframework;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class ResponseData {
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setRequest(RequestConfig requestConfig) {
        this.request = requestConfig;
    }

    public String getUrl() {
        return url;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    /**
     * The headers map holds a List of values per name; returns the first, or null when the map is
     * unset, the name is absent or the list is empty.
     */
    public String getFirstHeader(String header){
        String result = null;
        if(headers != null && headers.containsKey(header)){
            final List values = (List)headers.get(header);
            if(values != null && values.size() > 0){
                result = (String)values.get(0);
            }
        }
        return result;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Exception getException() {
        return exception;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getBody() {
        return body;
    }

    public RequestConfig getRequest() {
        return request;
    }

    /**
     * A JSONObject body is returned as is, a String body is parsed, and any other body type gives
     * null.
     */
    public JSONObject getBodyAsJson() {
        JSONObject result = null;
        if (body != null) {
            if (body instanceof JSONObject) {
                result = (JSONObject) body;
            } else if (body instanceof String) {
                result = JsonUtil.stringToJsonObject((String) body);
            }
        }
        return result;
    }

    /**
     * True only for 200 through 299; for example 204 passes, 300 fails, and an unset status of 0
     * fails.
     */
    public boolean isSuccess() {
        return this.statusCode >= 200 && this.statusCode < 300;
    }


    protected int statusCode;
    protected RequestConfig request;
    protected String statusMessage;
    protected Object body;
    protected Map headers;
    protected Exception exception;
    protected String url;
}
