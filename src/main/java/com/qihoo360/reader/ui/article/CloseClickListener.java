/*
 * Handles the welcome page's close button. If the tip view still has a parent, it plays the
 * tips-hide animation on the scroll layout and attaches a TipsHideAnimationListener. That listener
 * reads the indicator, root, tip view, parent and check box from this object's fields to finish
 * hiding the page and save the agreement choice.
 */
package com.qihoo360.reader.ui.article;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.channels.ScrollLayout;

class CloseClickListener implements OnClickListener {
    final WelcomeFragment fragment;
    /**
     * The tip view's parent gates the animation, and the same view is later hidden and removed
     * from parent.
     */
    final View tipView;
    final ScrollLayout layout;
    final ImageView indicator;
    final View root;
    final ViewGroup parent;
    final CheckBox checkBox;
    
    CloseClickListener(WelcomeFragment fragment, View tipView, ScrollLayout layout, ImageView indicator, View root, ViewGroup parent, CheckBox checkBox) {
        this.fragment = fragment;
        this.tipView = tipView;
        this.layout = layout;
        this.indicator = indicator;
        this.root = root;
        this.parent = parent;
        this.checkBox = checkBox;
    }
    
    @Override
    public void onClick(View v) {
        // When the tip view has no parent, the tap plays no animation.
        if (tipView.getParent() != null) {
            Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(),
                                                               R.anim.rd_article_list_tips_hide);
            layout.startAnimation(animation);
            animation.setAnimationListener(new TipsHideAnimationListener(this));
        }
    }
}
