package com.qihoo.weibo.model;

import java.util.Date;

public class Status implements Model {
    private double latitude = -1;
    private double longitude = -1;
    private String source;
    private String userName;
    private boolean verified;
    private String location;
    private long timestamp;
    private Post post = null;
    private String text;
    private String thumbnail;
    private String link;

    private Date createdAt;
    private int page;
    private int total;
    private boolean hidden;

    public void setPage(int page) {
        this.page = page;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPost(Post post) {
        this.post = post;
    }


    public void setText(String message) {
        this.text = message;
    }


    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setLink(String url) {
        this.link = url;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

}
