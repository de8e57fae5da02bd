/*
 * Base for parsers that fetch a document and parse its body. fetch sends a GET with a new client
 * and 20-second connect and read timeouts, and the subclass's parse turns the body into the
 * result. The request under way is kept in a volatile field, so abort on another thread can stop
 * it. Only one request is tracked, so overlapping fetches on one instance share that field.
 */
package com.qihoo360.reader.parse;

import com.qihoo360.reader.util.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches a JSON document over HTTP and parses it into the subclass's result.
 */
public abstract class JsonParser {
    private volatile HttpGet request;

    public abstract Object parse(String body);

    /**
     * The body of a 200 answer, or null when the request fails or is aborted.
     */
    public String fetch(String url) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
        HttpGet get = new HttpGet(url);
        // Set before execute, so an abort from another thread can reach the request while it
        // blocks.
        request = get;
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Any status other than 200 falls through and returns null; the body is decoded as
                // UTF-8.
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
        } finally {
            // On every path the field is cleared and the client shut down, so an abort after this
            // finds nothing to stop.
            request = null;
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Stops the request under way, so that its fetch returns null.
     */
    public void abort() {
        // The field is read once into a local, because fetch may clear it at the same moment.
        HttpGet get = request;
        if (get != null) {
            get.abort();
        }
    }

    public void release() {
        // Release does nothing beyond aborting the request under way.
        abort();
    }
}
