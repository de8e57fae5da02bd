/*
 * Wraps a numeric event key as its decimal string id. In debug builds each construction also
 * records the memo in a shared map and throws on a repeated id or an empty memo. Because of this,
 * lookupMemo finds memos only in debug builds.
 */
package com.qihoo.hip;

import android.text.TextUtils;

import com.qihoo360.reader.ReaderConfig;

import java.util.HashMap;

/**
 * <p>
 * UXEvent Keyword
 * 
 */
public class UXKey {
	private static boolean debugMode;
	private static final HashMap MEMOS = new HashMap();
	private String id;

	public UXKey(int key, String memo) {
		id = Integer.toString(key);
		if (debugMode) {
			if (MEMOS.containsKey(id))
				throw new RuntimeException((new StringBuilder()).append(
						"UXKeySet found duplicate at key:").append(id)
						.toString());
			MEMOS.put(id, memo);
			if (TextUtils.isEmpty(memo))
				throw new RuntimeException((new StringBuilder()).append(
						"UXKey found empty memo at key:").append(id).toString());
		}
	}

	public static String lookupMemo(String key) {
		return (String) MEMOS.get(key);
	}

	public String getId() {
		return id;
	}

	static {
		debugMode = ReaderConfig.DEBUG;
	}
}
