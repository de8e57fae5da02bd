/*
 * Base for the JSON response parsers: each subclass supplies parseItem for one object, and the
 * methods here turn text into a JSONObject, reject null or empty input, and wrap JSONException in
 * ParseException so callers handle a single checked exception. parse handles one object; parseList
 * reads a named array and runs parseItem on each element in order.
 */
package com.qihoo.weibo.parser;

import android.text.TextUtils;

import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.ModelList;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser {

    // Date parsing is not done here; always returns null
    protected static Date parseDate(String dateString, String format) {
        if (dateString != null && "".equals(dateString)) {

        }
        return null;
    }

    /**
     * Returns null for null input, which parseObject and parseList then turn into a
     * ParseException; text that is not a JSON object throws a ParseException with the JSON error.
     */
    public static JSONObject parseJson(String json) throws ParseException {
        JSONObject jsonObject = null;
        try {
            if (json != null) {
                jsonObject = new JSONObject(json);
            }
        } catch (JSONException e) {
            throw new ParseException(e.toString());
        }
        return jsonObject;
    }

    /**
     * May throw JSONException for a missing or wrongly typed key; parseObject and parseList turn
     * it into ParseException.
     */
    protected abstract Model parseItem(JSONObject json) throws ParseException, JSONException;

    public Model parse(String json) throws ParseException {
        return parseObject(parseJson(json));
    }

    public Model parseObject(JSONObject jsonObject) throws ParseException {
        try {
            // An empty object "{}" has length 0 and is rejected the same way as null.
            if (jsonObject == null || jsonObject.length() <= 0) {
                throw new ParseException("json data is null");
            }
            return parseItem(jsonObject);
        } catch (JSONException e) {
            throw new ParseException(e.toString());
        }
    }

    public ModelList parseList(String json, String listElement) throws ParseException {
        return parseList(parseJson(json), listElement);
    }

    public ModelList parseList(JSONObject jsonObject, String listElement) throws ParseException {
        // A null or empty array key is rejected too, before any list is built.
        if (jsonObject == null || jsonObject.length() <= 0 || TextUtils.isEmpty(listElement)) {
            throw new ParseException("json data is null");
        }
        ModelList list = new ModelList();
        try {
            // A missing key or a non-array value throws here, and any bad element stops the loop,
            // so no partial list is returned; an empty array gives an empty list.
            JSONArray array = jsonObject.getJSONArray(listElement);

            int size = array.length();
            for (int i = 0; i < size; i++) {
                list.add(parseItem(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new ParseException(e.toString());
        }
        return list;
    }

}
