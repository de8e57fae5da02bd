package com.qihoo.weibo.parser;

import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.Post;
import com.qihoo.weibo.model.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends BaseParser {
    /**
     * Extract Post from a JSONObject
     */
    protected Post parseUser(JSONObject object) throws ParseException, JSONException {

        Post user = new Post();
        user.setPostId(object.getLong("id"));
        user.setContent(object.getString("name"));
        user.setTitle(object.getString("screen_name"));
        user.setSummary(object.getString("location"));
        user.setAuthor(object.getString("description"));
        user.setLocation(object.getString("profile_image_url"));
        user.setImageUrl(object.getString("url"));
        user.setCommentCount(object.getInt("followers_count"));
        user.setLikeCount(object.getInt("friends_count"));
        user.setPublishedAt(parseDate(object.getString("created_at"), "EEE MMM dd HH:mm:ss z yyyy"));
        user.setStatus(object.getInt("favourites_count"));
        user.setFavorited(object.getBoolean("following"));
        user.setRepostCount(object.getInt("statuses_count"));
        if (!object.isNull("status")) {
            user.setOwner((Status) new StatusParser().parseObject(object.getJSONObject("status")));
        }
        return user;
    }

    @Override
    protected Model parseItem(JSONObject json) throws ParseException, JSONException {
        return parseUser(json);
    }
}
