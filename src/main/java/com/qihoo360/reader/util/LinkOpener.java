/*
 * Acts on clicked links by type. Web links open in the light browser, email links start a mailto
 * view intent, and phone links do nothing. Every click is ignored while any choice dialog is
 * showing.
 */
package com.qihoo360.reader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo360.reader.lightbrowser.BrowserActivityLight;
import com.qihoo360.reader.ui.ChoiceDialog;

public class LinkOpener implements LinkListener {

    Context context;

    public LinkOpener(Context context) {
        this.context = context;
    }

    @Override
    public void onLinkClicked(String link, LinkType type) {

        if (ChoiceDialog.isAnyShowing()) {
            return;
        }

        if (LinkType.phone == type) {
            // phone links are not opened
        } else if (LinkType.web == type) {
            BrowserActivityLight.openUrl(context, link);
        } else if (LinkType.email == type) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + link));

            // startActivity throws when no app handles mailto; the error is logged rather than
            // crashing the caller.
            try {
                context.startActivity(i);
            } catch (Exception e) {
                LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
            }
        }
    }
}
