/*
 * Registers the device by posting its platform, push token, previous token and coordinates to
 * "device/register", then tells actionHandler whether the call succeeded. The factory sets all
 * values before launchRequest is called. The body of a success reply is ignored.
 */
package com.mivarex.discount.Network;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class RegisterRequest extends AsyncHttpResponseHandler {
    protected AsyncHttpClient client = new AsyncHttpClient();
    public static RegisterRequest createRegisterRequest(float _lat, float _lon, String _token, String _oldToken) {
        RegisterRequest result = new RegisterRequest();
        result.lat = _lat;
        result.lon = _lon;
        result.token = _token;
        result.oldToken = _oldToken;
        return result;
    }

    float lat = 0;
    float lon = 0;
    public String token = "";
    String oldToken = "";

    public RegisterRequestActionHandler actionHandler = null;

    public void launchRequest() {
        RequestParams params = new RequestParams();
        params.put("os_type", "android");
        params.put("token", token);
        params.put("old_token", oldToken);
        // Sends the coordinates as float parameters, unlike the location requests, which send the
        // descriptor's strings.
        params.put("lat", lat);
        params.put("lon", lon);

        // Logs the target URL with the encoded parameters appended, tokens included, under the
        // "reg" tag.
        Log.d("reg", NetworkManager.serverURL + "device/register" + params.toString());
        client.post(NetworkManager.serverURL + "device/register", params, this);
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] responseBody) {
        if (actionHandler != null) {
            actionHandler.onSuccessRegisterRequest(this);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
        if (actionHandler != null) {
            // Reports a missing body as an empty string, so the handler never gets null.
            String content = "";
            if (responseBody != null) {
                content = new String(responseBody);
            }
            actionHandler.onFailedRegisterRequest(this, content, i);
        }
    }



    public interface RegisterRequestActionHandler {
        void onSuccessRegisterRequest(RegisterRequest request);
        void onFailedRegisterRequest(RegisterRequest request, String content, int statusCode);
    }
}
