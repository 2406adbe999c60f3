/*
 * Loads coupons from the server and delivers them to actionHandler as CouponModel objects. It can
 * ask for all coupons with a GET on "coupons", or for coupons near a location with a POST on
 * "coupons/closest". Each instance carries its own client and receives its own callbacks. It is
 * built with the factory, given a handler, then launched.
 */
package com.mivarex.discount.Network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivarex.discount.ContentLoader.CouponModel;
import com.mivarex.discount.Managers.AppLocationManager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCouponsRequest extends AsyncHttpResponseHandler {
    protected AsyncHttpClient client = new AsyncHttpClient();
    public static AllCouponsRequest createAllCouponsRequest() {
        AllCouponsRequest result = new AllCouponsRequest();
        return result;
    }

    public AllCouponsRequestActionHandler actionHandler = null;

    public void launchRequest() {
        client.get(NetworkManager.serverURL + "coupons", this);
    }

    /**
     * A null location sends nothing, so neither callback ever fires. The descriptor's string
     * fields are sent unchanged; for the Київ entry that is lat "50.443814", lon "30.523764",
     * radius "80".
     */
    public void launchRequestSortClosest(AppLocationManager.LocationDesc loc) {
        if (loc != null) {
            RequestParams params = new RequestParams();
            params.put("lat", loc.lat);
            params.put("lon", loc.lon);
            params.put("radius", loc.radius);
            client.post(NetworkManager.serverURL + "coupons/closest", params, this);
        }
    }

    public void launchRequestSortSize() {

    }

    public void launchRequestSortName() {

    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] responseBody) {
        if (actionHandler != null) {
            String jsonString = new String(responseBody);
            ArrayList<CouponModel> couponsList = new ArrayList<CouponModel>();
            try {
                JSONArray coupons = new JSONArray(jsonString);
                for (int q = 0; q < coupons.length(); q++) {
                    JSONObject coupon = coupons.getJSONObject(q);
                    couponsList.add(CouponModel.createCouponModel(coupon));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Passes the HTTP success status with a fixed "EXCEPTION!" text and returns, so no
                // partial list reaches the handler.
                actionHandler.onFailedCouponsListRequest(this, "EXCEPTION!", i);
                return;
            }

            actionHandler.onSuccessCouponsListRequest(this, couponsList);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
        if (actionHandler != null) {
            // Stays an empty string when the failure carries no body, so the handler always
            // receives a string.
            String content = "";
            if (responseBody != null) {
                content = new String(responseBody);
            }
            actionHandler.onFailedCouponsListRequest(this, content, i);
        }
    }

    public interface AllCouponsRequestActionHandler {
        void onSuccessCouponsListRequest(AllCouponsRequest request, ArrayList<CouponModel> couponsList);
        void onFailedCouponsListRequest(AllCouponsRequest request, String content, int statusCode);
    }
}
