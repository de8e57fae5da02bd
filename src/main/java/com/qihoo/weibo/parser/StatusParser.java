/*
 * Builds a Status from one object, reading required scalar fields and handing a nested "user"
 * object to UserParser.
 */
package com.qihoo.weibo.parser;

import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.User;
import com.qihoo.weibo.model.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser extends BaseParser {

    /**
     * Extract Status from a JSONObject
     */
    protected Status parseStatus(JSONObject object) throws ParseException, JSONException {
        Status status = new Status();
        status.setId(object.getLong("id"));
        status.setText(object.getString("text"));
        status.setSource(object.getString("source"));
        // "created_at" must be present, but parseDate returns null, so createdAt stays null.
        status.setCreatedAt(parseDate(object.getString("created_at"), "EEE MMM dd HH:mm:ss z yyyy"));
        status.setFavorited(object.getBoolean("favorited"));
        status.setTruncated(object.getBoolean("truncated"));
        status.setInReplyToStatusId(object.getString("in_reply_to_status_id"));
        status.setInReplyToUserId(object.getString("in_reply_to_user_id"));
        status.setInReplyToScreenName(object.getString("in_reply_to_screen_name"));
        status.setMid(object.getString("mid"));
        status.setRepostsCount(object.getInt("reposts_count"));
        status.setCommentsCount(object.getInt("comments_count"));
        if (!object.isNull("geo")) {
        }
        // A present but empty "user" object fails in parseObject's length check and throws
        // ParseException for the whole status; UserParser may in turn parse a nested status, so
        // the recursion is limited only by the JSON's nesting.
        if (!object.isNull("user")) {
            status.setUser((User) new UserParser().parseObject(object.getJSONObject("user")));
        }
        return status;
    }

    @Override
    protected Model parseItem(JSONObject json) throws ParseException, JSONException {
        return parseStatus(json);
    }
}
