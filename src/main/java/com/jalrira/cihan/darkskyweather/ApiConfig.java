/*
 * Both methods read the "weather.stubs" system property on every call, so setting or clearing it
 * at run time takes effect on the next request without restarting anything.
 */
package com.jalrira.cihan.darkskyweather;

/**
 * Addresses of the services the app calls. The system property "weather.stubs" (for example
 * "http://127.0.0.1:8765", the local stand-in server) is read on every call; without it the app's
 * own server has no address and the outside addresses stay as the code names them.
 */
public class ApiConfig {

    /**
     * The app's own server, to which callers append an operation name. "" when the setting is
     * not given, so those requests fail.
     */
    public static String getBaseUrl() {
        String stubs = System.getProperty("weather.stubs");
        return stubs != null && !stubs.isEmpty() ? stubs + "/api/" : "";
    }

    /**
     * Rewrites "scheme://host/path?query" to "<setting>/host/path?query" when the setting is
     * given; otherwise returns url unchanged.
     */
    public static String route(String url) {
        String stubs = System.getProperty("weather.stubs");
        if (stubs == null || stubs.isEmpty()) {
            return url;
        }
        return stubs + "/" + url.substring(url.indexOf("://") + 3);
    }
}
