/*
 * Builds a User from one object, reading required profile fields and handing a nested "status"
 * object to StatusParser.
 */
package com.qihoo.weibo.parser;

import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.User;
import com.qihoo.weibo.model.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends BaseParser {
    /**
     * Extract User from a JSONObject
     */
    protected User parseUser(JSONObject object) throws ParseException, JSONException {

        User user = new User();
        user.setId(object.getLong("id"));
        user.setName(object.getString("name"));
        user.setScreenName(object.getString("screen_name"));
        user.setLocation(object.getString("location"));
        user.setDescription(object.getString("description"));
        user.setProfileImageUrl(object.getString("profile_image_url"));
        user.setUrl(object.getString("url"));
        user.setFollowersCount(object.getInt("followers_count"));
        user.setFriendsCount(object.getInt("friends_count"));
        // "created_at" must be present, but parseDate returns null, so createdAt stays null.
        user.setCreatedAt(parseDate(object.getString("created_at"), "EEE MMM dd HH:mm:ss z yyyy"));
        user.setFavouritesCount(object.getInt("favourites_count"));
        user.setFollowing(object.getBoolean("following"));
        user.setStatusesCount(object.getInt("statuses_count"));
        // A missing or JSON-null "status" is skipped; an empty one throws ParseException through
        // parseObject, and StatusParser can parse a nested user again with this class.
        if (!object.isNull("status")) {
            user.setStatus((Status) new StatusParser().parseObject(object.getJSONObject("status")));
        }
        return user;
    }

    @Override
    protected Model parseItem(JSONObject json) throws ParseException, JSONException {
        return parseUser(json);
    }
}
