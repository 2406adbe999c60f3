/*
 * Shows brands in a grid filtered by a horizontally scrolling row of category tabs. onCreate reads
 * the categories (a JSON array parsed with Gson) and the saved category id from SharedPreferences.
 * onAttach shows a progress dialog and launches AllBrandsRequest; its success callback builds a
 * BrandsListAdapter, applies the selected category and binds it. onCreateView builds the tabs and
 * the arrow buttons, and a second later clicks the tab whose id matches the saved id, so the tab
 * color and the adapter filter follow it.
 */
package com.mivarex.discount.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crittercism.app.Crittercism;
import com.google.gson.Gson;
import com.mivarex.discount.Adapters.BrandsListAdapter;
import com.mivarex.discount.ContentLoader.BrandModel;
import com.mivarex.discount.ContentLoader.CategoryItem;
import com.mivarex.discount.Network.AllBrandsRequest;
import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;
import com.mivarex.discount.vidget.DapHorizontalScrollView;

import java.util.ArrayList;

public class DappFragment extends Fragment implements AdapterView.OnItemClickListener, AllBrandsRequest.AllBrandsRequestActionHandler {

    public static final String DAPP_FRAGMENT_TAG = "DAPP_FRAGMENT";

    private GridView contentGridView = null;
    private Gson gson = new Gson();

    private ProgressDialog activityDialog = null;
    private AllBrandsRequest request;

    private static final String CATEGORIES = "CATEGORIES_PREFERENCES";
    private static final String CATEGORIES_KEY = "categories";
    private CategoryItem[] categories;
    /**
     * Defaults to 0 when nothing is saved; any tab click replaces it.
     */
    private int selectedCategoryId;

    private LinearLayout mFiltersContainer;
    private DapHorizontalScrollView mFiltersScrollView;
    private BrandsListAdapter brandsListAdapter;
    private ImageButton leftArrow;
    private ImageButton rightArrow;

    private static ArrayList<BrandModel> cachedBrandsList = null;

    // set when a brand from this list is opened
    public static boolean isBrandCardOpened = false;

    public static DappFragment newInstance() {
        DappFragment fragment = new DappFragment();
        return fragment;
    }

    public DappFragment() {
    }

    /**
     * Parses the stored JSON into the category array; initFilters guards against a null or empty
     * result.
     */
    private CategoryItem[] getCategoryModelsFromStr(String json) {
        return gson.fromJson(json, CategoryItem[].class);
    }


    private String loadCachedCategories() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                CATEGORIES, Context.MODE_PRIVATE);
        return sharedPref.getString(CATEGORIES_KEY, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                CATEGORIES, Context.MODE_PRIVATE);
        categories = getCategoryModelsFromStr(sharedPref.getString(CATEGORIES_KEY, ""));
        // The key comes from CategoriesFragment, so the id saved there chooses the category shown
        // first here.
        selectedCategoryId = sharedPref.getInt(CategoriesFragment.getCategoryItemId(), 0);

        String catStr = loadCachedCategories();
        categories = getCategoryModelsFromStr(catStr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try{
            Crittercism.initialize(getActivity(), "YOUR_CRITTERCISM_APP_ID");
        }catch(NoClassDefFoundError e){}
        View rootView = inflater.inflate(R.layout.fragment_dapp, container, false);
        mFiltersContainer = (LinearLayout) rootView.findViewById(R.id.filters_container);
        mFiltersScrollView = (DapHorizontalScrollView) rootView.findViewById(R.id.filters_horizontal_scroll);

        contentGridView = (GridView)rootView.findViewById(R.id.gridview);
        contentGridView.setOnItemClickListener(this);

        leftArrow = (ImageButton)rootView.findViewById(R.id.left_arrow);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative x moves the row 200 pixels left; the right arrow moves it the same
                // distance the other way.
                mFiltersScrollView.smoothScrollBy(-200, 0);
            }
        });
        rightArrow = (ImageButton)rootView.findViewById(R.id.right_arrow);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFiltersScrollView.smoothScrollBy(200, 0);
            }
        });

        mFiltersScrollView.setOnScrollChangeListener(new DapHorizontalScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The left arrow is enabled only while the row is scrolled away from its start.
                leftArrow.setEnabled(mFiltersScrollView.getScrollX() != 0);

                Rect rect = new Rect();
                mFiltersScrollView.getDrawingRect(rect);
                // The visible rectangle's right edge equals the container's measured width only at
                // the far end, so the right arrow is disabled there.
                rightArrow.setEnabled(rect.right != mFiltersContainer.getMeasuredWidth());
            }
        });
        
        initFilters();

        return rootView;
    }

    private void initFilters() {
        // With no categories no tabs are built and no delayed selection is scheduled.
        if (categories == null || categories.length == 0){
            return;
        }

        if (mFiltersContainer == null){
            return;
        }

        mFiltersContainer.removeAllViews();
        // Screens with density up to 1.5 get the hdpi image: 1.5 loads photo_hdpi, 2.0 loads
        // photo_xhdpi.
        boolean useHdpiIcons = getResources().getDisplayMetrics().density <= 1.5;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final CategoryItem category : categories) {
            final LinearLayout categoryView = (LinearLayout) inflater.inflate(R.layout.category_tab, null);
            TextView categoryNameTxt = (TextView) categoryView.findViewById(R.id.category_text);
            // A marquee scrolls only while the TextView is selected and single-line, hence the
            // next two calls.
            categoryNameTxt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            categoryNameTxt.setSelected(true);
            categoryNameTxt.setSingleLine(true);
            categoryNameTxt.setText(category.device_name);
            final ImageView categoryIcon = (ImageView) categoryView.findViewById(R.id.category_image);
            Glide.with(getActivity()).load(useHdpiIcons ? category.photo_hdpi : category.photo_xhdpi).into(categoryIcon);
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before the brand list arrives do nothing, including the delayed click
                    // below when the request is slow; selectedCategoryId is still applied later
                    // when the adapter is created.
                    if (brandsListAdapter != null) {
                        selectedCategoryId = category.id;
                        brandsListAdapter.setCategory(selectedCategoryId);
                        updateCategoryContainerColor(v);
                    }
                }
            });
            mFiltersContainer.addView(categoryView);
        }

        // once the tabs are laid out, select and scroll to the saved category
        mFiltersContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Tabs were added in array order, so index i of the array is child i of the
                // container.
                for (int i = 0; i < categories.length; i++) {
                    if (categories[i].id == selectedCategoryId) {
                        // The row is made visible only when the saved id matches a category.
                        mFiltersScrollView.setVisibility(View.VISIBLE);
                        if (mFiltersContainer.getChildAt(i) != null) {
                            mFiltersContainer.getChildAt(i).performClick();
                            // Scrolls so the selected tab's left edge is at the start of the
                            // visible area.
                            mFiltersScrollView.scrollTo(mFiltersContainer.getChildAt(i).getLeft(), 0);
                        }
                        break;
                    }
                }
            }
        }, 1000);
    }

    /**
     * Resets every tab's text color and then colors only the clicked tab, so at most one tab is
     * highlighted.
     */
    private void updateCategoryContainerColor(View v) {
        for (int i = 0; i < mFiltersContainer.getChildCount(); i++) {
            clearTabColors(mFiltersContainer.getChildAt(i));
        }
        final int pink = getResources().getColor(R.color.pink);
        ((TextView)v.findViewById(R.id.category_text)).setTextColor(pink);
    }

    private void clearTabColors(View v) {
        final int normal_color = getResources().getColor(R.color.normal);
        ((TextView)v.findViewById(R.id.category_text)).setTextColor(normal_color);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The request starts before the view exists. The success handler sets the grid adapter, so
        // it expects onCreateView to have run by then. Each attach creates a new dialog, which
        // either callback or onDetach dismisses.
        activityDialog = new ProgressDialog(activity);
        activityDialog.setMessage("Sync...");
        activityDialog.setCancelable(false);
        activityDialog.show();

        request = AllBrandsRequest.createAllBrandsRequest();
        request.actionHandler = this;
        request.launchRequest();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the handler so a reply after detach does not touch this fragment's views.
        request.actionHandler = null;
        activityDialog.dismiss();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes from the adapter, not the cache, so the position refers to the filtered
        // list; getItemPosition supplies the index stored in the model.
        BrandModel model = (BrandModel)brandsListAdapter.getItem(i);
        model.setPos(brandsListAdapter.getItemPosition(model));
        isBrandCardOpened = true;
        RootAcvitity.rootAcvitityInstance.showBarCodeContent(model);
    }


    @Override
    public void onSuccessBrandsListRequest(AllBrandsRequest who, ArrayList<BrandModel> brandsList) {
        // The list is kept in a static field shared by every instance.
        cachedBrandsList = brandsList;

        brandsListAdapter = BrandsListAdapter.createBrandsListAdapter(brandsList);
        // The saved or clicked category is applied before binding, so the grid first appears
        // already filtered.
        brandsListAdapter.setCategory(selectedCategoryId);
        contentGridView.setAdapter(brandsListAdapter);

        activityDialog.dismiss();
    }

    @Override
    public void onFailedBrandsListRequest(AllBrandsRequest who, String content, int errorCode) {
        // On failure no adapter is created, so category tab clicks keep doing nothing.
        activityDialog.dismiss();
    }

}
