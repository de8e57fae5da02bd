/*
 * Plain data holder pairing two User records; only the first can be read back, the second is only
 * set here.
 */
package com.qihoo.weibo.model;

public class AccountHolder implements Model {
	private User primary;
	private User secondary;

    public User getPrimary() {
        return primary;
    }

    public void setPrimary(User primary) {
    	this.primary = primary;
    }
    public void setSecondary(User secondary) {
        this.secondary = secondary;
    }
}
