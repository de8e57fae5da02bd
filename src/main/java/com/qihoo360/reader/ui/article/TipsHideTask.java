package com.qihoo360.reader.ui.article;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.qihoo360.reader.R;

/**
 * Does nothing when getActivity() returns null. INVISIBLE keeps the tip's layout space, so the list does not
 * shift.
 */
class TipsHideTask implements Runnable {

    final ArticleReadFragment fragment;

    TipsHideTask(ArticleReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.loadedTips.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
                    R.anim.rd_article_list_tips_hide));
            fragment.loadedTips.setVisibility(View.INVISIBLE);
        }
    }

}
