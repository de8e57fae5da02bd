/*
 * Opens the URL held in the clicked view's tag in the light in-app browser and counts the visit.
 * An empty string tag shows an invalid-link toast instead.
 */
package com.qihoo360.reader.ui.articles;

import android.text.TextUtils;
import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.lightbrowser.BrowserActivityLight;
import com.qihoo360.reader.ui.UiUtils;

class LinkClickListener implements View.OnClickListener {

    final ArticleAdapter adapter;

    LinkClickListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // A null tag is ignored silently. A tag that is not a String would throw at the cast.
        if (v.getTag() != null) {
            String url = (String)v.getTag();
            if (!TextUtils.isEmpty(url)) {
                BrowserActivityLight.openUrl(adapter.activity, url);
                StatisticsManager.getInstance().addCount(UXKeys.KEY_3001010, 1);
            } else {
                UiUtils.showToast("无效链接");
            }
        }
    }

}
