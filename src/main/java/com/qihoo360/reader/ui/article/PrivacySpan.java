/*
 * Clickable span that opens PrivateStateActivity with the privacy page path as its url extra.
 * WelcomeFragment places it on characters 11 to 17 of the agreement text.
 */
package com.qihoo360.reader.ui.article;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.PrivateStateActivity;

class PrivacySpan extends ClickableSpan {
    final WelcomeFragment fragment;
    
    PrivacySpan(WelcomeFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View widget) {
        Intent intent=new Intent(fragment.getActivity(), PrivateStateActivity.class);
        intent.putExtra("url", fragment.getString(R.string.user_privacy_html_path_start));
        fragment.startActivity(intent);
    }
}
