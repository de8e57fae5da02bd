/*
 * Updates the character counter under the editor on each edit, showing how many of 140 characters
 * remain: red once the text is over the limit and gray otherwise.
 */
package com.qihoo.weibo.activitys;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class ShareBlogTextWatcher implements TextWatcher {
    final ShareBlogActivity activity;

    ShareBlogTextWatcher(ShareBlogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String content = activity.contentEdit.getText().toString();
        int length = content.length();
        if ( length > 140 ) {
            // Example: 150 characters gives 140 - 150 = -10, shown as -10/140 in red; this path
            // does not disable the send button.
            length = 140 - length;
            activity.limitView.setTextColor( Color.RED );
        } else {
            length = 140 - length;
            activity.limitView.setTextColor(Color.GRAY);
            // Within the limit, the send button is re-enabled if something else had disabled it;
            // for example, 100 characters shows 40/140.
            if ( !activity.sendButton.isEnabled() ) {
                activity.sendButton.setEnabled(true);
            }
        }
        activity.limitView.setText(String.valueOf(length) + "/140");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
