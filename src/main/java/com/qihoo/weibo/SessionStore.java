/*
 * A process-wide holder of the signed-in account. Its fields load from private preferences once,
 * when the singleton is first made. Every save or clear updates both the fields and the file.
 * WeiboClient reads uid and token straight from the public fields.
 */
package com.qihoo.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in weibo session (uid, access token, nickname), kept in its own preferences file.
 */
public class SessionStore {
    private static SessionStore instance;

    private final SharedPreferences prefs;
    public String uid;
    public String token;
    public String nickname;

    private SessionStore(Context context) {
        // The application context is taken, so the singleton never holds on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("weibo_session", Context.MODE_PRIVATE);
        uid = prefs.getString("uid", null);
        token = prefs.getString("token", null);
        nickname = prefs.getString("nickname", null);
    }

    public static synchronized SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    public void saveSession(String uid, String token, String nickname) {
        this.uid = uid;
        this.token = token;
        this.nickname = nickname;
        // commit writes synchronously, so the values are on disk when this returns.
        prefs.edit().putString("uid", uid).putString("token", token).putString("nickname", nickname).commit();
    }

    public boolean hasWeiboUid() {
        return !TextUtils.isEmpty(uid);
    }

    public boolean isLoggedIn() {
        // A uid alone is not enough; a non-empty token is also needed.
        return hasWeiboUid() && !TextUtils.isEmpty(token);
    }

    public void clearSession() {
        // Empties the whole preferences file, not just these three keys.
        uid = token = nickname = null;
        prefs.edit().clear().commit();
    }
}
