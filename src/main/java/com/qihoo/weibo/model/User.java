/*
 * A plain holder for an account that a parser fills through setters. Only screenName and
 * followedBy have getters, so every other field is written here but read nowhere in this class.
 */
package com.qihoo.weibo.model;

import java.util.Date;

public class User implements Model {
    /**
     * Every field keeps its Java default (null, 0 or false) until its setter runs.
     */
    private Status status;
    private int friendsCount;
    /**
     * A long, and setId is the only way to set it.
     */
    private long id;
    private int favouritesCount;
    private String screenName;
    private String location;
    private String name;
    private String profileImageUrl;
    private boolean notificationsEnabled;
    private boolean followedBy;
    /**
     * A parsed Date, not the raw text; null until setCreatedAt runs.
     */
    private Date createdAt;
    private String url;
    private int followersCount;
    private int statusesCount;
    private boolean following;
    private String description;

    public String getScreenName() {
        return screenName;
    }

    /**
     * Counts are plain ints with no range check; any value passed in is stored as is.
     */
    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public void setId(long value) {
        this.id = value;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setCreatedAt(Date value) {
        this.createdAt = value;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setStatusesCount(int statusesCount) {
        this.statusesCount = statusesCount;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setFollowedBy(boolean followedBy) {
        this.followedBy = followedBy;

    }

    /**
     * Returns what setFollowedBy stored, or false if the parser never set it.
     */
    public boolean isFollowedBy() {
        return followedBy;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }


    public void setLocation(String location) {
        this.location = location;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public void setFavouritesCount(int favouritesCount) {
        this.favouritesCount = favouritesCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
