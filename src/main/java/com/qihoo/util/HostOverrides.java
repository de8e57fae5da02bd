/*
 * Builds HTTP GET requests whose route depends on the active network. buildRequest reads the
 * active NetworkInfo's extra info and lowercases it. It then looks that name up in the map from
 * getHostOverrides. On a hit it sets the request's default proxy. A missing connectivity service,
 * active network, extra info or map entry leaves the request unchanged.
 */
package com.qihoo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;

import java.util.HashMap;

/**
 * Carrier WAP gateways: requests made on one of these access points go through its proxy. No
 * gateway is configured in this build, so every request goes direct.
 */
public class HostOverrides {
    /**
     * Access point name (as NetworkInfo.getExtraInfo gives it) to the proxy's "host:port".
     */
    public static HashMap getHostOverrides() {
        // A new empty map on every call, so no lookup ever finds a proxy.
        return new HashMap<String, String>();
    }

    /**
     * A GET of url, routed through the access point's proxy where it has one.
     */
    public static HttpGet buildRequest(Context context, String url) {
        HttpGet get = new HttpGet(url);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        String apn = info == null ? null : info.getExtraInfo();
        // Lowercased before lookup, so map keys must be lowercase to match.
        String proxy = apn == null ? null : (String) getHostOverrides().get(apn.toLowerCase());
        if (proxy != null) {
            // The value must be host:port, e.g. "gw:8080" gives host gw and port 8080; a value
            // without a colon throws ArrayIndexOutOfBoundsException.
            String[] hostPort = proxy.split(":");
            get.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(hostPort[0], Integer.parseInt(hostPort[1])));
        }
        return get;
    }
}
