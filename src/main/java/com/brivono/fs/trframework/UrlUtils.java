package com.brivono.fs.trframework;

import java.net.URI;

/**
 * URL helpers of the credential-server client. The server's host is what the app passed to
 * TRFramework.setAuthorizationCode (stored as "dns"); no host is built in.
 */
abstract class UrlUtils {

    /**
     * Joins the stored host and an endpoint path. A host given with its scheme ("http://host:port")
     * is used as it is; a bare host gets https, except a loopback host ("localhost", "localhost:port"),
     * which gets http.
     */
    static String buildUrl(String host, String path) {
        if (host == null) {
            return null;
        }
        String base = host.trim();
        if (!base.contains("://")) {
            String bareHost = base.split("[:/]", 2)[0];
            base = ("localhost".equalsIgnoreCase(bareHost) ? "http://" : "https://") + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * Last segment of the path of the request's URL, for error messages ("sync" for
     * "https://host/trapi/sync?x=1"); "" when there is none.
     */
    static String getFileName(ResponseData responseData) {
        String url = null;
        if (responseData != null) {
            url = responseData.getRequest() != null ? responseData.getRequest().getUrl() : responseData.getUrl();
        }
        if (url == null) {
            return "";
        }
        String path;
        try {
            path = new URI(url).getPath();
        } catch (Exception e) {
            path = url;
        }
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }
}
