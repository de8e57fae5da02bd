package com.qihoo.weibo.parser;

import com.qihoo.weibo.model.AccountHolder;
import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.Post;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a relationship response with "target" and "source" users onto an AccountHolder.
 */
public class RelationshipParser extends BaseParser {
    /**
     * Extract AccountHolder from a JSONObject
     */
    protected AccountHolder parseRelationship(JSONObject object) throws JSONException {
        AccountHolder accountHolder = new AccountHolder();
        if (!object.isNull("target")) {
            Post account = new Post();
            parseAccount(account, object.getJSONObject("target"));
            accountHolder.setPrimary(account);
        }
        if (!object.isNull("source")) {
            Post account = new Post();
            parseAccount(account, object.getJSONObject("source"));
            accountHolder.setSecondary(account);
        }
        return accountHolder;
    }

    /**
     * Fill Account item with user info
     * 
     * @param item
     *            Account item to fill
     * @param object
     *            JSONObject containing user info
     * @throws JSONException
     */
    private void parseAccount(Post item, JSONObject object) throws JSONException {
        item.setPostId(object.getLong("id"));
        item.setTitle(object.getString("screen_name"));
        item.setVisible(object.getBoolean("followed_by"));
        item.setFavorited(object.getBoolean("following"));
        item.setPinned(object.getBoolean("notifications_enabled"));
    }

    @Override
    protected Model parseItem(JSONObject json) throws JSONException {

        return parseRelationship(json);
    }
}
