/*
 * Pairs a category with its articles; getArticles turns null into a new empty list.
 */
package com.qihoo360.reader.db;

import java.util.ArrayList;
import java.util.List;

public class ChannelArticles {
	public String category;
	public List articles;
	
	public List getArticles() {
		return articles != null ? articles : new ArrayList();
	}
}
