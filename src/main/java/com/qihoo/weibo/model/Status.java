/*
 * Write-mostly record of one post: the setters store text, ids, counts, flags, creation time and
 * the posting User, and none of them checks or converts its input. The reply links are kept as
 * strings while the post's own id is a long.
 */
package com.qihoo.weibo.model;

import java.util.Date;

public class Status implements Model {
    /**
     * Both coordinates start at -1 rather than Java's default 0, and no setter here changes them.
     */
    private double latitude = -1;
    private double longitude = -1;
    private String text;
    private String inReplyToUserId;
    private boolean favorited;
    private String inReplyToScreenName;
    private long id;
    /**
     * Stays null until setUser runs, so a reader must handle a post with no User attached.
     */
    private User user = null;
    private String mid;
    private String inReplyToStatusId;
    private String source;

    private Date createdAt;
    private int repostsCount;
    private int commentsCount;
    private boolean truncated;

    public void setRepostsCount(int repostsCount) {
        this.repostsCount = repostsCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUser(User user) {
        this.user = user;
    }


    public void setMid(String mid) {
        this.mid = mid;
    }


    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setInReplyToStatusId(String inReplyToStatusId) {
        this.inReplyToStatusId = inReplyToStatusId;
    }

    public void setInReplyToUserId(String inReplyToUserId) {
        this.inReplyToUserId = inReplyToUserId;
    }

    public void setInReplyToScreenName(String inReplyToScreenName) {
        this.inReplyToScreenName = inReplyToScreenName;
    }

}
