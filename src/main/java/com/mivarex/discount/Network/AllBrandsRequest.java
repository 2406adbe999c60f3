/*
 * Fetches the brand list with a GET on the server's "brands" path, turns each element of the JSON
 * array reply into a BrandModel, passes the list to actionHandler and saves the raw JSON to
 * external storage. Each instance owns its HTTP client and also receives that client's response
 * callbacks. A caller makes one with the factory, sets actionHandler, then calls launchRequest.
 * With no handler set, responses are dropped without being parsed or saved.
 */
package com.mivarex.discount.Network;

import android.os.Environment;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mivarex.discount.ContentLoader.BrandModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllBrandsRequest extends AsyncHttpResponseHandler {
    protected AsyncHttpClient client = new AsyncHttpClient();
    public static AllBrandsRequest createAllBrandsRequest() {
        AllBrandsRequest result = new AllBrandsRequest();
        return result;
    }

    /**
     * Set this before the response arrives; both callbacks check it for null and otherwise do
     * nothing.
     */
    public AllBrandsRequestActionHandler actionHandler = null;

    public void launchRequest() {
        client.get(NetworkManager.serverURL + "brands", this);
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] responseBody) {
        if (actionHandler != null) {
            String jsonString = new String(responseBody);
            ArrayList<BrandModel> brandsList = new ArrayList<BrandModel>();
            try {
                JSONArray brands = new JSONArray(jsonString);
                // Runs only after the whole body has parsed as a JSON array, so malformed text is
                // never saved. If a later element then fails to read, the file is already written
                // even though the handler is told of failure.
                writeFileSD("brands", jsonString);
                for (int q = 0; q < brands.length(); q++) {
                    JSONObject brand = brands.getJSONObject(q);
                    brandsList.add(BrandModel.createBrandModel(brand));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reports the HTTP success status together with a fixed "EXCEPTION!" text. The
                // return skips the success callback, so no partial list is delivered.
                actionHandler.onFailedBrandsListRequest(this, "EXCEPTION!", i);
                return;
            }

            actionHandler.onSuccessBrandsListRequest(this, brandsList);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
        if (actionHandler != null) {
            // Falls back to an empty string when the failure has no body, so the handler never
            // gets null.
            String content = "";
            if (responseBody != null) {
                content = new String(responseBody);
            }
            actionHandler.onFailedBrandsListRequest(this, content, i);
        }
    }

    public interface AllBrandsRequestActionHandler {
        void onSuccessBrandsListRequest(AllBrandsRequest request, ArrayList<BrandModel> brandsList);
        void onFailedBrandsListRequest(AllBrandsRequest request, String content, int statusCode);
    }



    /**
     * Saves data as a file with the given name in a dapp/imagecache folder on external storage,
     * replacing any earlier content. When storage is not mounted it only logs and returns. Write
     * errors are printed, not thrown.
     */
    public void writeFileSD(String name, String data) {
        // проверяем доступность SD
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.d("LOG_TAG", "SD-карта не доступна: " + Environment.getExternalStorageState());
            return;
        }
        // получаем путь к SD
        File sdPath = Environment.getExternalStorageDirectory();
        // добавляем свой каталог к пути
        sdPath = new File(sdPath.getAbsolutePath() + "/dapp/imagecache");
        // создаем каталог
        sdPath.mkdirs();
        // формируем объект File, который содержит путь к файлу
        File sdFile = new File(sdPath, name);
        try {
            // открываем поток для записи
            BufferedWriter bw = new BufferedWriter(new FileWriter(sdFile));
            try {
                // пишем данные
                bw.write(data);
            } finally {
                // закрываем поток
                bw.close();
            }
            Log.d("LOG_TAG", "Файл записан на SD: " + sdFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
