/*
 * Wraps the weibo API calls the share screen needs and the launch of that screen. Each request
 * method starts from a form holding the stored access token and adds its own parameters. It wraps
 * them in a GET with a query string, or a POST with a form or multipart body. The request and a
 * parser then go to request, which executes and parses them. form reads the token from
 * SessionStore on every call, so login must have saved a session first.
 */
package com.qihoo.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.weibo.activitys.ShareBlogActivity;
import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.parser.BaseParser;
import com.qihoo.weibo.parser.RelationshipParser;
import com.qihoo.weibo.parser.ShortUrlParser;
import com.qihoo.weibo.parser.StatusParser;
import com.qihoo.weibo.parser.UrlStatsParser;
import com.qihoo.weibo.parser.UserParser;
import com.weibo.auth.AuthManager;
import com.weiboapi.net.WeiboException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * The weibo open API (version 2) as the share screen uses it. Each request runs on its own
 * thread; its callback runs on the main thread. An answer with an error_code comes back as a
 * WeiboException with that code.
 */
public class WeiboClient {
    /** Not final, so a test can point it at a closed port. */
    static String API_URL = "http://weibo.example/2/";

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread made the
     * request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void openShareBlog(Activity activity, String content, String contentUrl, String picPath) {
        // -1 marks a share with no article id.
        openShareBlogWithId(activity, content, contentUrl, picPath, -1);
    }

    public void openShareBlogWithId(Activity activity, String content, String contentUrl, String picPath,
            int articleId) {
        Intent intent = new Intent(activity, ShareBlogActivity.class);
        intent.putExtra("weibo.content", content);
        intent.putExtra("weibo.content.url", contentUrl);
        intent.putExtra("weibo.pic.uri", picPath);
        // _id carries the article id, or -1 when openShareBlog was used.
        intent.putExtra("_id", articleId);
        activity.startActivity(intent);
    }

    /**
     * Signs in through the sign-in SDK, whose result reaches it through the activity's
     * onActivityResult, and keeps the session.
     */
    public void login(final Activity activity, final CompletionListener listener) {
        // The listener fires only after the session is saved, so onSuccess can use the token at
        // once.
        AuthManager.getInstance().authorize(activity, new AuthManager.AuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // Bundle.getString gives null for a missing key, which is then stored as null.
                SessionStore.getInstance(activity).saveSession(values.getString("uid"),
                        values.getString("access_token"), values.getString("screen_name"));
                listener.onSuccess();
            }

            @Override
            public void onError() {
                listener.onFailure();
            }
        });
    }

    public void requestPostStatus(Context context, String text, RequestCallback callback) {
        List<NameValuePair> form = form(context);
        form.add(new BasicNameValuePair("status", text));
        // No list element: the answer is parsed as one status object.
        request(post("statuses/update.json", form), new StatusParser(), null, callback);
    }

    public void requestUpload(Context context, String picPath, String text, RequestCallback callback) {
        // Multipart, because the picture goes as a binary part; the token goes as a plain text
        // part.
        HttpPost post = new HttpPost(API_URL + "statuses/upload.json");
        MultipartEntityBuilder body = MultipartEntityBuilder.create();
        for (NameValuePair pair : form(context)) {
            body.addTextBody(pair.getName(), pair.getValue());
        }
        // The status gets an explicit UTF-8 content type so non-ASCII text is sent intact; the
        // token part uses the builder's default.
        body.addTextBody("status", text, ContentType.create("text/plain", "UTF-8"));
        body.addBinaryBody("pic", new File(picPath));
        post.setEntity(body.build());
        request(post, new StatusParser(), null, callback);
    }

    public void requestShortenUrl(Context context, String longUrl, RequestCallback callback) {
        List<NameValuePair> query = form(context);
        query.add(new BasicNameValuePair("url_long", longUrl));
        // The answer is parsed as a list under urls.
        request(get("short_url/shorten.json", query), new ShortUrlParser(), "urls", callback);
    }

    public void requestShareCounts(Context context, String shortUrl, RequestCallback callback) {
        List<NameValuePair> query = form(context);
        query.add(new BasicNameValuePair("url_short", shortUrl));
        request(get("short_url/share/counts.json", query), new UrlStatsParser(), "urls", callback);
    }

    public void checkFriendship(Context context, String targetUid, RequestCallback callback) {
        List<NameValuePair> query = form(context);
        // The signed-in uid is the source, so this needs a saved session.
        query.add(new BasicNameValuePair("source_id", SessionStore.getInstance(context).uid));
        query.add(new BasicNameValuePair("target_id", targetUid));
        request(get("friendships/show.json", query), new RelationshipParser(), null, callback);
    }

    public void requestFollow(Context context, String uid, RequestCallback callback) {
        List<NameValuePair> form = form(context);
        form.add(new BasicNameValuePair("uid", uid));
        request(post("friendships/create.json", form), new UserParser(), null, callback);
    }

    private static List<NameValuePair> form(Context context) {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // A new mutable list per call, so each request adds its own parameters without touching
        // another's.
        form.add(new BasicNameValuePair("access_token", SessionStore.getInstance(context).token));
        return form;
    }

    private static HttpGet get(String path, List<NameValuePair> query) {
        // Parameters are URL-encoded as UTF-8 into the query string, e.g.
        // access_token=…&url_short=….
        return new HttpGet(API_URL + path + "?" + URLEncodedUtils.format(query, "UTF-8"));
    }

    private static HttpPost post(String path, List<NameValuePair> form) {
        HttpPost post = new HttpPost(API_URL + path);
        // The form body is encoded as UTF-8.
        post.setEntity(new UrlEncodedFormEntity(form, org.apache.http.Consts.UTF_8));
        return post;
    }

    /**
     * Sends request and parses the answer with parser: as a list under listElement when that is
     * given, else as one object.
     */
    private static void request(final HttpUriRequest request, final BaseParser parser, final String listElement,
            final RequestCallback callback) {
        new Thread() {
            @Override
            public void run() {
                Model model = null;
                Exception error = null;
                try {
                    // A new DefaultHttpClient per request, so no client state is shared between
                    // threads.
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    // The HTTP status is not checked; every body is read as JSON, and error bodies
                    // are caught by the error_code test.
                    String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                    JSONObject json = new JSONObject(body);
                    if (json.has("error_code")) {
                        // The error text and code from the body become a WeiboException, which
                        // reaches onFailure unchanged.
                        throw new WeiboException(json.optString("error"), json.getInt("error_code"));
                    }
                    // listElement picks the shape, e.g. urls for the short-url calls yields a
                    // ModelList.
                    model = listElement == null ? parser.parseObject(json) : parser.parseList(json, listElement);
                } catch (IOException e) {
                    // The screen tells a network failure by "SocketException" in the error's text.
                    SocketException network = new SocketException(e.toString());
                    // initCause keeps the original IOException in the chain.
                    network.initCause(e);
                    error = network;
                } catch (Exception e) {
                    // JSON errors, parse errors and WeiboException are passed on as they are.
                    error = e;
                }
                // Copied to final locals so the posted Runnable can read them.
                final Model result = model;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one callback runs per request.
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(failure);
                        }
                    }
                });
            }
        }.start();
    }
}
