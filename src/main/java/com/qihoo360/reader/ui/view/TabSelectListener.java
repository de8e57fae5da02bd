/*
 * Receives the chosen tab's ArticleIndex and whether the move went to the right.
 */
package com.qihoo360.reader.ui.view;

import com.qihoo360.reader.db.ArticleIndex;

public interface TabSelectListener {
	public void onTabSelected(ArticleIndex ia, boolean toRight);
}
