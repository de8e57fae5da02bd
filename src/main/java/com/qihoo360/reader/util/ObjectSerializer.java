/*
 * Converts Serializable objects to and from byte arrays through Java object streams. It also
 * builds condition strings by joining the non-empty conditions with AND or OR, and formats one
 * name and value pair only when the value is non-null.
 */
package com.qihoo360.reader.util;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

	public static Object deserialize(byte[] bytes) throws IOException,
			ClassNotFoundException {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		Object obj = ois.readObject();
		ois.close();
		bais.close();
		return obj;
	}

	public static byte[] serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		byte[] res = baos.toByteArray();
		baos.close();
		oos.close();
		return res;
	}

	/**
	 * Returns null for a null or empty array. A single condition is returned unchanged even if it
	 * is empty; with two or more, empty conditions are skipped.
	 */
	public static String joinConditions(JoinOperator joinOperator,
			String... conditions) {
		String joinedStr = null;
		if (null != conditions && conditions.length != 0) {
			if (conditions.length == 1) {
				joinedStr = conditions[0];
			} else {
				String splitter = null;
				switch (joinOperator) {
				case And:
					splitter = " AND ";
					break;
				case Or:
					splitter = " OR ";
					break;
				}
				StringBuilder joinedStrBuilder = new StringBuilder();
				for (String str : conditions) {
					if (!TextUtils.isEmpty(str)) {
						joinedStrBuilder.append(str).append(splitter);
					}
				}
				// This removes the last splitter except its final space. For example, "a AND b AND
				// " becomes "a AND b ". If every condition was empty, the builder stays empty.
				if (joinedStrBuilder.length() > 0) {
					joinedStrBuilder.delete(joinedStrBuilder.length()
							- splitter.length(), joinedStrBuilder.length() - 1);
				}
				joinedStr = joinedStrBuilder.toString();
			}
		}
		return joinedStr;
	}

	public static String formatIfNotNull(String format, String str, Object o) {
		// Returns null when o is null; otherwise str and o fill the format, so ("%s=%s", "id", 5)
		// gives "id=5".
		return o == null ? null : String.format(format, str, o);
	}

}
