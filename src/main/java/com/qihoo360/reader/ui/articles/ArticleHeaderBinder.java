/*
 * Fills and themes the header at the top of an article detail view. bindHeader looks up the title,
 * time and author text views, writes the article's data into them, then calls applyTheme so the
 * colors match the current night-mode setting. applyTheme can also be called alone on an existing
 * header to recolor it. applyTheme sets the top-bar title background only when the title carries
 * the tag that bindHeader writes, so bindHeader must run once first to get that background.
 */
package com.qihoo360.reader.ui.articles;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.db.Article;

public class ArticleHeaderBinder {

    final ArticleAdapter adapter;

    public ArticleHeaderBinder(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    final View createHeaderView(Context context, Article article, int headerType) {
        // Every call inflates the same no-picture layout. With a null parent, the root's layout
        // attributes are not turned into LayoutParams at this point.
        return LayoutInflater.from(context).inflate(R.layout.rd_article_detail_header_nopic_t1, null);
    }

    public View bindHeader(Context context, Article article, View headerView, int headerType, String headerTag) {
        TextView title = (TextView) headerView.findViewById(R.id.rd_article_title);
        // The tag marks the title for the top-bar background in applyTheme.
        title.setTag("NO_PIC_T1");

        TextView time = (TextView) headerView.findViewById(R.id.rd_article_time);
        TextView from = (TextView) headerView.findViewById(R.id.rd_article_author);

        // Html.fromHtml turns entities and simple tags in the stored title into styled text
        // instead of showing them raw.
        title.setText(Html.fromHtml(article.title));
        // pubDate is in seconds and formatTime takes milliseconds. The long literal forces 64-bit
        // math, so a value like 1,400,000,000 s becomes 1,400,000,000,000 ms instead of
        // overflowing an int.
        time.setText(ArticleHelper.formatTime(article.pubDate * 1000L));
        // A null or empty author gives blank text. Otherwise the author is lowercased with the
        // default locale and shown after the fixed source prefix.
        from.setText(TextUtils.isEmpty(article.author) ? "" : ("来源于：" + article.author.toLowerCase()));

        applyTheme(context, headerView);
        return headerView;
    }

    public void applyTheme(Context context, View headerView) {
        // A null header is ignored, so callers may recolor before any header exists.
        if (headerView != null) {
            boolean isNightMode = AppSettings.isNightMode();
            Resources res = context.getResources();
            // Each color comes in a night and a day version, chosen by the one mode flag read
            // above.
            int titleColor = res.getColor(isNightMode ? R.color.rd_article_cell_title_unread_night : R.color.common_theme_color);
            int textColor = res.getColor(isNightMode ? R.color.rd_night_text : R.color.rd_text);
            int backgroundColor = res.getColor(isNightMode ? R.color.rd_night_bg : R.color.rd_col_white);

            TextView title = (TextView) headerView.findViewById(R.id.rd_article_title);
            TextView time = (TextView) headerView.findViewById(R.id.rd_article_time);
            TextView from = (TextView) headerView.findViewById(R.id.rd_article_author);

            time.setTextColor(textColor);
            from.setTextColor(textColor);
            headerView.setBackgroundColor(backgroundColor);

            // titles marked by this content description keep their own color
            String titleOverride = res.getString(R.string.rd_text_color_no_change);
            // equals is called on the resource string, so a title with no content description
            // still gets recolored.
            if (!titleOverride.equals(title.getContentDescription())) {
                title.setTextColor(titleColor);
            }

            // Views without the tag, including a null tag, keep whatever background they already
            // have.
            if ("NO_PIC_T1".equals(title.getTag())) {
                title.setBackgroundResource(isNightMode ? R.drawable.rd_article_channel_top_bar_bg_night : R.drawable.rd_article_channel_top_bar_bg);
            }
        }
    }
}
