/*
 * Loads the native hev-socks5-tunnel library at most once and exposes its start, stop and
 * statistics calls to Java.
 */
package com.teldavik.vpn.service;

public class TProxyService {

    private static boolean loaded = false;

    public static void loadLibrary() {
        if (!loaded) {
            System.loadLibrary("hev-socks5-tunnel");
            loaded = true;
        }
    }

    /**
     * loadLibrary must run before these native methods, or the JVM throws UnsatisfiedLinkError.
     */
    public static native void TProxyStartService(String configPath, int fd);
    public static native void TProxyStopService();
    public static native long[] TProxyGetStats();
}
