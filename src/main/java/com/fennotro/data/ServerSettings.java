package com.fennotro.data;

/**
 * Where the backend is: the system property "fennotro.server.url", by default this machine on port
 * 8080. The value always ends with "/". The public IP look-up goes to "fennotro.ip.url", by default
 * the backend's "ip".
 */
public final class ServerSettings {

    public static final String PROPERTY = "fennotro.server.url";

    public static final String IP_PROPERTY = "fennotro.ip.url";

    public static String baseUrl() {
        String url = System.getProperty(PROPERTY, "http://127.0.0.1:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    public static String ipLookupUrl() {
        return System.getProperty(IP_PROPERTY, baseUrl() + "ip");
    }

    private ServerSettings() {
    }
}
