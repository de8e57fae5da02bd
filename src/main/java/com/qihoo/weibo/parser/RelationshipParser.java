/*
 * Turns a relationship object into an AccountHolder, putting the "target" user in primary and the
 * "source" user in secondary, each read by parseAccount.
 */
package com.qihoo.weibo.parser;

import com.qihoo.weibo.model.AccountHolder;
import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipParser extends BaseParser {
    /**
     * Extract AccountHolder from a JSONObject
     */
    protected AccountHolder parseRelationship(JSONObject object) throws JSONException {
        AccountHolder accountHolder = new AccountHolder();
        // A missing or JSON-null "target" leaves primary unset; "source" works the same way below.
        if (!object.isNull("target")) {
            User account = new User();
            parseAccount(account, object.getJSONObject("target"));
            accountHolder.setPrimary(account);
        }
        if (!object.isNull("source")) {
            User account = new User();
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
    private void parseAccount(User item, JSONObject object) throws JSONException {
        // All five keys are required: a missing key or a value that cannot be converted throws
        // JSONException, which parseObject turns into ParseException for the whole relationship.
        item.setId(object.getLong("id"));
        item.setScreenName(object.getString("screen_name"));
        item.setFollowedBy(object.getBoolean("followed_by"));
        item.setFollowing(object.getBoolean("following"));
        item.setNotificationsEnabled(object.getBoolean("notifications_enabled"));
    }

    @Override
    protected Model parseItem(JSONObject json) throws JSONException {

        return parseRelationship(json);
    }
}
