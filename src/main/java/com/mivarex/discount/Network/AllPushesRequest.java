/*
 * Requests messages from the server and delivers them to actionHandler as PushModel objects. It
 * can ask for messages near a location with a POST on "messages/closest", or for all of them with
 * a GET on "messages". Each instance carries its own client and receives its own callbacks. It is
 * built by the factory, given a handler, then launched.
 */
package com.mivarex.discount.Network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivarex.discount.ContentLoader.PushModel;
import com.mivarex.discount.Managers.AppLocationManager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPushesRequest extends AsyncHttpResponseHandler {
    protected AsyncHttpClient client = new AsyncHttpClient();
    public static AllPushesRequest createAllPushesRequest() {
        AllPushesRequest result = new AllPushesRequest();
        return result;
    }

    public AllPushesRequestActionHandler actionHandler = null;

    /**
     * Posts the location's lat, lon and radius strings as form fields. With a null location no
     * request is made, and the handler is never called.
     */
    public void launchRequest(AppLocationManager.LocationDesc loc) {
        if (loc != null) {
            RequestParams params = new RequestParams();
            params.put("lat", loc.lat);
            params.put("lon", loc.lon);
            params.put("radius", loc.radius);
            client.post(NetworkManager.serverURL + "messages/closest", params, this);
        }
    }

    public void launchRequestAll() {
        client.get(NetworkManager.serverURL + "messages", this);
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] responseBody) {
        if (actionHandler != null) {
            String jsonString = new String(responseBody);
            ArrayList<PushModel> pushesList = new ArrayList<PushModel>();
            try {
                JSONArray pushes = new JSONArray(jsonString);
                for (int q = 0; q < pushes.length(); q++) {
                    JSONObject push = pushes.getJSONObject(q);
                    pushesList.add(PushModel.createPushModel(push));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error the handler gets the success status and "EXCEPTION!" instead of
                // a list; the return skips the success callback.
                actionHandler.onFailedPushesListRequest(this, "EXCEPTION!", i);
                return;
            }

            actionHandler.onSuccessPushesListRequest(this, pushesList);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
        if (actionHandler != null) {
            // Stays empty when the failure has no body, so the handler never receives null.
            String content = "";
            if (responseBody != null) {
                content = new String(responseBody);
            }
            actionHandler.onFailedPushesListRequest(this, content, i);
        }
    }

    public interface AllPushesRequestActionHandler {
        void onSuccessPushesListRequest(AllPushesRequest request, ArrayList<PushModel> pushesList);
        void onFailedPushesListRequest(AllPushesRequest request, String content, int statusCode);
    }
}
