package com.qihoo.weibo.model;

import java.util.Date;

public class Post implements Model {
    private Status owner;
    private int likeCount;
    private long postId;
    private int status;
    private String title;
    private String summary;
    private String content;
    private String location;
    private boolean pinned;
    private boolean visible;
    private Date publishedAt;
    private String imageUrl;
    private int commentCount;
    private int repostCount;
    private boolean favorited;
    private String author;

    public String getTitle() {
        return title;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setPostId(long value) {
        this.postId = value;
    }

    public void setOwner(Status owner) {
        this.owner = owner;
    }

    public void setContent(String value) {
        this.content = value;
    }

    public void setPublishedAt(Date value) {
        this.publishedAt = value;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setRepostCount(int repostCount) {
        this.repostCount = repostCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;

    }

    public boolean isVisible() {
        return visible;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }


    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
