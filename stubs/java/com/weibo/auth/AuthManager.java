/*
 * Stand-in for the weibo sign-in SDK, which is not rebuilt here and signs in no real account.
 * authorize() asks for the sign-in screen with startActivityForResult; whatever answers with
 * RESULT_OK and the extras uid, access_token and screen_name completes the sign-in through
 * onActivityResult. Any other answer fails it.
 */
package com.weibo.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthManager {
    public static final String ACTION_AUTHORIZE = "com.weibo.auth.action.AUTHORIZE";
    public static final int REQUEST_CODE = 32973;

    public interface AuthListener {
        void onComplete(Bundle values);

        void onError();
    }

    private static final AuthManager instance = new AuthManager();
    private AuthListener pending;

    public static AuthManager getInstance() {
        return instance;
    }

    public void authorize(Activity activity, AuthListener listener) {
        pending = listener;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthListener listener = pending;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onError();
        }
    }
}
