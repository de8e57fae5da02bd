/*
 * Carries out the share target picked for an article. Each of the four label resource ids builds
 * its own text from the article title and link and hands it to WeiboClient or ShareUtil. The weibo
 * and other targets also record statistics.
 */
package com.qihoo360.reader.ui;

import android.app.Activity;

import com.qihoo.common.ShareUtil;
import com.qihoo.dialog.context.ItemSelectListener;
import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo.weibo.WeiboClient;
import com.qihoo360.reader.R;
import com.qihoo360.reader.db.Article;

import java.util.List;

final class ShareTextCallback implements ItemSelectListener {
    final Article article;
    final Activity activity;
    final String recipient;
    final List recipients;

    ShareTextCallback(Article article, Activity act, String rec, List recipients) {
        this.article = article;
        this.activity = act;
        this.recipient = rec;
        this.recipients = recipients;
    }

    @Override
    public boolean onItemSelected(int labelId, Object description) {
        // Strips the "<img>", "<E>" and "<e>" markers and doubles the line breaks, so
        // "a\n<img>b<E>" becomes "a\n\nb". Only the mail and other targets append this text.
        String shareText = article.description.replaceAll("<img>", "").
                replaceAll("\n", "\n\n").replaceAll("<E>|<e>", "");
        if (labelId == R.string.share_dialog_title) {
            String _textToWeibo = "#好文分享#【" + article.title
                    + "】   " + article.link + "  （来自@ExampleReader  http://reader.example）";
            // Passes the single recipient and the article id along with the link.
            new WeiboClient().openShareBlogWithId(this.activity, _textToWeibo,
                    article.link, recipient, article.id);
            StatisticsManager.getInstance().record(UXKeys.KEY_3001004, 1);
        } else if (labelId == R.string.rd_message_share) {
            String _smsText = "这篇文章很不错：【" + article.title + "】 ，"
                    + article.link + ",【ExampleBrowser安卓版http://browser.example】";
            ShareUtil.sendSms(this.activity, _smsText);
        } else if (labelId == R.string.rd_mail_share) {
            String _mailSubject = article.title;
            String _mailText = "HI ,我正在使用ExampleBrowser（安卓版http://browser.example），看到一篇不错内容分享给你。\n\n【" + article.title + "】\n\n" + article.link + "\n\n" + shareText;
            // Mail gets the whole recipients list; the other target gets only the first recipient.
            ShareUtil.sendMail(this.activity, _mailSubject, _mailText, this.recipients);
        } else if (labelId == R.string.share_others) {
            String _others = "Hi,我正在使用ExampleReader（来自@ExampleReader  http://reader.example），看到一篇不错内容分享给你。\n\n【" + article.title + "】\n\n" + article.link + "\n\n" + shareText;
            ShareUtil.share(this.activity, _others, this.recipient);
            StatisticsManager.getInstance().record(UXKeys.KEY_3001009, 1);
        }
        // Always false, whatever the label.
        return false;

    }
}
