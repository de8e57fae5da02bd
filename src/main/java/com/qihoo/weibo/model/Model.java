package com.qihoo.weibo.model;

/**
 * Marker interface of the data models.
 */
public interface Model {
}
