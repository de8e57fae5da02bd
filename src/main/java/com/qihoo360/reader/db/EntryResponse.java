/*
 * Holds a response code, a version and entries; getEntries turns null into an empty list.
 */
package com.qihoo360.reader.db;

import java.util.ArrayList;
import java.util.List;

public class EntryResponse {
	public int response;
	public String version;
	public List entries;
	
	public List getEntries() {
		return entries != null ? entries : new ArrayList();
	}
}
