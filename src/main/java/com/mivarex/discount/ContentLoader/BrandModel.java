/*
 * Turns one brand object of the API's JSON into a BrandModel through createBrandModel. The
 * clickPos field is never read from JSON; it stays 0 until setPos is called.
 */
package com.mivarex.discount.ContentLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One brand card as the API sends it; the field names are the JSON keys.
 */
public class BrandModel {
    public int id;
    public String name;
    public String image;
    public String discount;
    public int category_id;
    public String barcode;
    public String code_type;
    public String description;
    public String phone;
    public String photo;
    /**
     * Position of the brand in the unfiltered list, set when it is opened.
     */
    public int clickPos;

    /**
     * A missing id or name makes getInt or getString throw JSONException, so the whole brand is
     * rejected. Every other key is optional: absent strings become optString's empty string, and
     * an absent category_id becomes 0.
     */
    public static BrandModel createBrandModel(JSONObject json) throws JSONException {
        BrandModel result = new BrandModel();
        result.id = json.getInt("id");
        result.name = json.getString("name");
        result.image = json.optString("image");
        result.discount = json.optString("discount");
        result.category_id = json.optInt("category_id");
        result.barcode = json.optString("barcode");
        result.code_type = json.optString("code_type");
        result.description = json.optString("description");
        result.phone = json.optString("phone");
        result.photo = json.optString("photo");
        return result;
    }

    public void setPos(int pos) {
        clickPos = pos;
    }
}
