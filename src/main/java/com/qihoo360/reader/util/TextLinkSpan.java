/*
 * A clickable text span that stores a link's text and type and passes both to the listener given
 * at construction when it is clicked.
 */
package com.qihoo360.reader.util;

import android.text.style.ClickableSpan;
import android.view.View;

class TextLinkSpan extends ClickableSpan {

    LinkType linkType;
    String text;
    private LinkListener listener = null;

    public TextLinkSpan(LinkListener listener, String text, LinkType linkType) {
        this.linkType = linkType;
        this.text = text;
        this.listener = listener;
    }

    public void onClick(View widget) {
        listener.onLinkClicked(text, linkType);
    }
}
