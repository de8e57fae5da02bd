/*
 * Dismisses the welcome page when the pager is overscrolled. If tipView, which WelcomeFragment
 * fills with the inflated root, still has a parent, the tips-hide animation plays on the
 * ScrollLayout and ScrollTipsAnimationListener finishes from this object's fields. Screen changes
 * reported through onScrollToScreen are ignored.
 */
package com.qihoo360.reader.ui.article;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.channels.ScrollLayout;

class WelcomeScrollListener implements com.qihoo360.reader.ui.channels.ScrollToScreenListener {
    final WelcomeFragment fragment;
    final View tipView;
    final ScrollLayout layout;
    final ImageView indicator;
    final View root;
    final ViewGroup parent;
    final CheckBox checkBox;
    
    WelcomeScrollListener(WelcomeFragment fragment, View tipView, ScrollLayout layout, ImageView indicator, View root, ViewGroup parent, CheckBox checkBox) {
        this.fragment = fragment;
        this.tipView = tipView;
        this.layout = layout;
        this.indicator = indicator;
        this.root = root;
        this.parent = parent;
        this.checkBox = checkBox;
    }

    @Override
    public void onScrollToScreen(int currentP, boolean onPeek) {
        
    }
    
    @Override
    public void onOverscroll() {
        // When tipView has no parent, the overscroll plays no animation and changes nothing.
        if (tipView.getParent() != null) {
            Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(),
                                                               R.anim.rd_article_list_tips_hide);
            layout.startAnimation(animation);
            animation.setAnimationListener(new ScrollTipsAnimationListener(this));
        }
    }
}
