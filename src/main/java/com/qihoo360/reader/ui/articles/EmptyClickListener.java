/*
 * Click handler whose onClick has an empty body, so a tap on its view does nothing.
 */
package com.qihoo360.reader.ui.articles;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

    final ArticleAdapter adapter;

    EmptyClickListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
    }
}
