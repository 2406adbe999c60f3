/*
 * Builds a CouponModel from one coupon object of the API's JSON. Only name is required.
 */
package com.mivarex.discount.ContentLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One coupon as the API sends it; the field names are the JSON keys.
 */
public class CouponModel {
    public String name;
    public String barcode;
    public String discount;
    public String image;
    public String code_type;
    public String description;
    public String phone;
    /**
     * Expiry in seconds since the epoch.
     */
    public long active_to;
    public int clickPos;

    /**
     * A missing name throws JSONException. Absent strings become empty, and an absent active_to
     * becomes 0, which CouponContentFragment then formats as the epoch date.
     */
    public static CouponModel createCouponModel(JSONObject json) throws JSONException {
        CouponModel result = new CouponModel();
        result.name = json.getString("name");
        result.barcode = json.optString("barcode");
        result.discount = json.optString("discount");
        result.image = json.optString("image");
        result.code_type = json.optString("code_type");
        result.description = json.optString("description");
        result.phone = json.optString("phone");
        result.active_to = json.optLong("active_to");
        return result;
    }
}
