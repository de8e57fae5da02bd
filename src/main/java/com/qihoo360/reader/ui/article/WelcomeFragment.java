/*
 * Builds the welcome page. It inflates the layout, makes two ranges of the agreement text
 * clickable, and wires the paged ScrollLayout to its indicator and to two dismissal listeners. One
 * dismissal path is the close button and the other is an overscroll of the pager, and both share
 * the same views and check box. Each path plays the hide animation on the pager, then hides and
 * removes the top container and saves the check box state through AppSettings.
 */
package com.qihoo360.reader.ui.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.channels.ScrollLayout;

public class WelcomeFragment extends Fragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so container supplies no layout parameters.
        // It is only passed on to the listeners as the parent to remove from.
        final View rootView= inflater.inflate(R.layout.reader_welcom_page, null);
        final ScrollLayout mScrollLayout=(ScrollLayout) rootView.findViewById(R.id.container);
        final View mChooseChannel=rootView.findViewById(R.id.top_container);
        final ImageView pageCount=(ImageView) rootView.findViewById(R.id.page_count);
        final CheckBox checkBox=(CheckBox) rootView.findViewById(R.id.checkbox);
        final TextView userPlan=(TextView) rootView.findViewById(R.id.user_plan);
        
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(getActivity().getString(R.string.aggree_user_plan));
        
        // 在需要点击的位置画线
        spannable.setSpan(new UnderlineSpan(), 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The offsets are fixed character indices into the aggree_user_plan string, end-exclusive:
        // 4 to 10 and 11 to 17. A change to that string's wording needs matching offsets here and
        // in the click spans below.
        spannable.setSpan(new UnderlineSpan(), 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 设置要触发的事件
        spannable.setSpan(new UserPlanSpan(this), 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new PrivacySpan(this), 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userPlan.setText(spannable);
        userPlan.setClickable(true);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the spans are
        // drawn but never receive clicks.
        userPlan.setMovementMethod(LinkMovementMethod.getInstance());
        
        mScrollLayout.setOnSnapToScreenListener(new PageCountListener(this, pageCount));
        
        rootView.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this, mChooseChannel, mScrollLayout, pageCount, rootView, container, checkBox));
        // The arguments are swapped compared with CloseClickListener: rootView fills tipView and
        // the top container fills root. The overscroll path therefore still hides and removes the
        // top container, but it gates on rootView having a parent.
        mScrollLayout.setOnScrollToScreen(new WelcomeScrollListener(this, rootView,
                                                                     mScrollLayout, pageCount, mChooseChannel, container, checkBox));
        
        return rootView;
    }
}
