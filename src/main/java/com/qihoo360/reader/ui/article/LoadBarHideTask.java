package com.qihoo360.reader.ui.article;

import android.view.View;

import com.qihoo360.reader.R;
import com.qihoo360.reader.util.LogUtils;

/**
 * The delayed half of showLoading(false). rootView is checked again because onDetach() may clear
 * it during the 200 ms wait.
 */
class LoadBarHideTask implements Runnable {

    final ArticleReadFragment fragment;

    LoadBarHideTask(ArticleReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.rootView != null) {
            fragment.rootView.findViewById(R.id.rd_content_loadbar).setVisibility(
                    View.GONE);
            LogUtils.logDebug("refresh",
                    "------ hide loading progressbar ------ time: "
                            + fragment.loadBarShowTime);
        }
    }

}
