/*
 * Builds a PushModel from one message object of the API's JSON. createPushModel leaves bIsRead at
 * its initial false, so every freshly parsed message starts unread.
 */
package com.mivarex.discount.ContentLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message as the API sends it; the field names are the JSON keys. A new message is unread.
 */
public class PushModel {
    public int id;
    public String name;
    public String description;
    public String image;
    public int brand_id;
    public boolean bIsRead = false;

    /**
     * id and name are required, and each throws JSONException when absent. A missing brand_id
     * becomes 0 and missing texts become empty strings.
     */
    public static PushModel createPushModel(JSONObject json) throws JSONException {
        PushModel result = new PushModel();
        result.id = json.getInt("id");
        result.name = json.getString("name");
        result.description = json.optString("description");
        result.image = json.optString("image");
        result.brand_id = json.optInt("brand_id");
        return result;
    }
}
