/*
 * Parsed channel reply. hasEntries needs response 1 with entries, and isTerminal holds for
 * response 2 or for response 1 with none.
 */
package com.qihoo360.reader.db;

import java.util.ArrayList;
import java.util.List;

public class ChannelResponse {
	public int response;
	public String channel;
	public int number;
	public List topEntries;	
	
	public List entries;
	
	public List getEntries() {
		return entries != null ? entries : new ArrayList();
	}
	
	public boolean hasEntries() {
		return response == 1
		&& getEntries().size() != 0;
	}
	
	public boolean isTerminal() {
		return response == 2
			|| (response == 1
					&& getEntries().size() == 0);
	}
}
