package com.brivono.fs.trframework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends one RequestConfig over HttpURLConnection and returns what came back. It never throws: a
 * failure to connect or read is returned as the ResponseData's exception, which ApiRequestTask uses
 * to decide whether to try again.
 */
abstract class HttpClient {

    static ResponseData execute(RequestConfig request) {
        ResponseData response = new ResponseData();
        response.setRequest(request);
        response.setUrl(request.getUrl());

        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.getUrl());
            connection = (HttpURLConnection) (request.getProxy() != null ? url.openConnection(request.getProxy()) : url.openConnection());
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            connection.setUseCaches(false);
            connection.setRequestMethod(request.getHttpMethod() != null ? request.getHttpMethod() : "GET");

            // The request's params (ID, Auth, apiVersion) travel as request headers.
            HashMap params = request.getParams();
            if (params != null) {
                for (Object key : params.keySet()) {
                    Object value = params.get(key);
                    if (key != null && value != null) {
                        connection.setRequestProperty(key.toString(), value.toString());
                    }
                }
            }

            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            response.setStatusCode(status);
            response.setStatusMessage(connection.getResponseMessage());

            // Header names are matched without regard to case, as HTTP defines them.
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    headers.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                }
            }
            response.setHeaders(headers);
            request.setResponseHeaders(new HashMap(headers));

            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = readAll(in);
            response.setBody(bytes);
            request.setResponseText(DataConverter.bytesToUtf8Lenient(bytes));
        } catch (Exception ex) {
            Logger.debug(HttpClient.class, "execute", request.getHttpMethod() + " " + UrlUtils.getFileName(response) + ": " + ex);
            response.setException(ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
