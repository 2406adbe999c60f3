/*
 * Fetches the category list from the server each time the view is created, parses it with Gson
 * into the categories array that the inner adapter reads, and saves the raw JSON in private
 * preferences. A tap stores the tapped category's id under the key from getCategoryItemId, then
 * swaps the content area to the activity's shared dappFragment. Until a response arrives, the grid
 * has no adapter and shows nothing.
 */
package com.mivarex.discount.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mivarex.discount.ContentLoader.CategoryItem;
import com.mivarex.discount.Network.NetworkManager;
import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;

import org.apache.http.Header;

/**
 * First screen of the cards tab: one cell per category of GET categories. The JSON is kept in the
 * preferences DappFragment reads its tabs from, and a tap opens DappFragment on that category.
 */
public class CategoriesFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String CATEGORIES = "CATEGORIES_PREFERENCES";
    private static final String CATEGORIES_KEY = "categories";

    private GridView categoriesGridView;
    /**
     * Starts as an empty array rather than null, so any read before the response sees length 0.
     */
    private CategoryItem[] categories = new CategoryItem[0];

    /**
     * The preferences key under which the chosen category id is stored.
     */
    public static String getCategoryItemId() {
        // The tests read this same key from the CATEGORIES_PREFERENCES file.
        return "category_item_id";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories_gridview, container, false);
        categoriesGridView = (GridView) rootView.findViewById(R.id.category_grid_view);
        categoriesGridView.setOnItemClickListener(this);

        // Sent on every onCreateView, so coming back to this screen fetches the list again. The
        // handler's callbacks come back on the main thread, which is why they may touch
        // categoriesGridView.
        new AsyncHttpClient().get(NetworkManager.serverURL + "categories", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                // Decodes with the platform's default charset, which is UTF-8 on Android.
                String json = new String(responseBody);
                // Gson maps each object's keys onto CategoryItem fields by name and ignores keys
                // that have no field.
                categories = new Gson().fromJson(json, CategoryItem[].class);
                // Stores the JSON exactly as received. commit writes synchronously, before the
                // grid is filled.
                preferences().edit().putString(CATEGORIES_KEY, json).commit();
                // A new adapter per response makes the grid re-read the array that was just
                // replaced.
                categoriesGridView.setAdapter(new CategoriesAdapter());
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
        return rootView;
    }

    private SharedPreferences preferences() {
        // A MODE_PRIVATE file, opened through the static activity instance; the tests open it by
        // the same name.
        return RootAcvitity.rootAcvitityInstance.getSharedPreferences(CATEGORIES, Context.MODE_PRIVATE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes categories directly, in the adapter's order. For example, tapping the
        // second cell (i = 1) stores categories[1].id, which is 2 in the test data.
        preferences().edit().putInt(getCategoryItemId(), categories[i].id).commit();
        // The same dappFragment instance is reused on every tap and tagged so it can be found by
        // DAPP_FRAGMENT_TAG. replace removes this fragment and adds no back-stack entry.
        getFragmentManager().beginTransaction()
                .replace(R.id.root_content_layout, RootAcvitity.rootAcvitityInstance.dappFragment, DappFragment.DAPP_FRAGMENT_TAG)
                .commit();
    }

    private class CategoriesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public Object getItem(int i) {
            return categories[i];
        }

        @Override
        public long getItemId(int i) {
            return categories[i].id;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Reuses convertView when the grid offers one, so every field below is set again,
            // including the image.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_view, parent, false);
            CategoryItem category = categories[i];
            ((TextView) view.findViewById(R.id.category_title)).setText(category.device_name);
            // A density of 1.5 or less loads the hdpi photo, and anything above loads the xhdpi
            // one. For example, density 2.0 picks photo_xhdpi.
            boolean useHdpiIcons = parent.getResources().getDisplayMetrics().density <= 1.5;
            // Glide downloads and caches the image itself, and into() replaces any earlier load
            // pending on a recycled ImageView.
            Glide.with(parent.getContext()).load(useHdpiIcons ? category.photo_hdpi : category.photo_xhdpi)
                    .into((ImageView) view.findViewById(R.id.category_image));
            return view;
        }
    }
}
