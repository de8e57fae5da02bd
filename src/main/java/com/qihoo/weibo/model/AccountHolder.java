package com.qihoo.weibo.model;

public class AccountHolder implements Model {
	private Post primary;
	private Post secondary;

    public Post getPrimary() {
        return primary;
    }

    public void setPrimary(Post primary) {
    	this.primary = primary;
    }
    public void setSecondary(Post secondary) {
        this.secondary = secondary;
    }
}
