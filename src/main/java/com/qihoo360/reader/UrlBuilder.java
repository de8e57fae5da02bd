/*
 * Builds channel-feed request URLs on the configured server base. The three public builders differ
 * only in the type parameter: one article, newer items or older items.
 */
package com.qihoo360.reader;

import android.net.Uri;

import com.qihoo360.appinfo.crypto.HttpConfig;

/**
 * URLs of the content server's channel feeds. Each holds a query, so callers may append
 * "&name=value".
 */
public class UrlBuilder {
    /**
     * Only the channel is encoded; the numbers need no encoding. Example: type "latest", channel
     * "a b", id 5, count 20, from 0 and to 0 give the base plus
     * "reader/channel?type=latest&channel=a%20b&contentid=5&count=20&from=0&to=0".
     */
    private static String build(String type, String channel, long contentId, int count, long from, long to) {
        return HttpConfig.baseUrl + "reader/channel?type=" + type + "&channel=" + Uri.encode(channel)
                + "&contentid=" + contentId + "&count=" + count + "&from=" + from + "&to=" + to;
    }

    /**
     * With count 1, the article contentId itself with its details.
     */
    public static String buildChannelUrl(String channel, long contentId, int count, long from, long to) {
        return build("article", channel, contentId, count, from, to);
    }

    public static String buildLatestUrl(String channel, long contentId, int pageSize, long fromUpdate, long toUpdate) {
        return build("latest", channel, contentId, pageSize, fromUpdate, toUpdate);
    }

    public static String buildOlderUrl(String channel, long contentId, int pageSize, long fromUpdate, long toUpdate) {
        return build("older", channel, contentId, pageSize, fromUpdate, toUpdate);
    }
}
