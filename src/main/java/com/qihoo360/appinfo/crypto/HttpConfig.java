/*
 * Mutable default gateway endpoint; getHostAndPort renders it as host:port for request headers.
 */
package com.qihoo360.appinfo.crypto;

public class HttpConfig {
    public static String host = "gateway.example";
    public static int port = 80;

    public static String baseUrl = "http://config.example:8080/";

    public static String getHostAndPort(){
        return host + ":" + port;
    }
}
