/*
 * Shows a grid of coupons fetched through AllCouponsRequest, with four tabs (location, closest,
 * name, size) and a row of location buttons built from AppLocationManager.locationsList.
 * onCreateView wires the views, picks a location from the user's position, builds the location
 * row, then starts a closest-sorted request through onSelectLocation and sets name sorting through
 * onNameSortSelected. Each request is created by makeLaunchRequest, which detaches the previous
 * request's handler so only the newest reports back. On success the list goes into a static cache
 * shared by every instance, is sorted in place by selectedSortType and is bound to the grid. One
 * progress dialog covers a running request and is hidden by either callback or by onDetach.
 */
package com.mivarex.discount.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.mivarex.discount.Adapters.CouponsListAdapter;
import com.mivarex.discount.ContentLoader.CouponModel;
import com.mivarex.discount.Managers.AppLocationManager;
import com.mivarex.discount.Network.AllCouponsRequest;
import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the grid's item listener, the four tabs' click listener and the handler that
 * AllCouponsRequest calls back.
 */
public class CouponsListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AllCouponsRequest.AllCouponsRequestActionHandler {

    private static int POPUP_LOCATIONS_BUTTON = 200131;
    /**
     * Static, so it outlives the view and is shared by all instances; onCreateView binds it at
     * once, and onItemClick indexes into it, so grid positions must follow its current order.
     */
    private static ArrayList<CouponModel> cachedCouponsList = null;

    GridView contentGridView = null;
    ProgressDialog activityDialog = null;
    boolean bAttached = false;

    ImageView btnLocation;

    private OnFragmentInteractionListener mListener;

    ImageView tabClosest;
    ImageView tabName;
    ImageView tabSize;

    TextView loc;
    TextView abc;
    TextView disk;
    TextView clos;

    View locationIndicator;
    View nameIndicator;
    View sizeIndicator;
    View closestIndicator;

    LinearLayout contentLayout;
    Button itemButton;

    /**
     * Only SORT_NAME and SORT_SIZE are sorted locally; SORT_CLOSEST keeps the order the request
     * delivered.
     */
    enum DataSortType {
        SORT_CLOSEST,
        SORT_SIZE,
        SORT_NAME
    }

    /**
     * A location the user or onCreateView chose; when non-null it wins over activeGeoLocationDesc
     * for every closest-sorted request.
     */
    protected AppLocationManager.LocationDesc activeLocationDesc = null;
    protected AppLocationManager.LocationDesc activeGeoLocationDesc = null;   // location detected by GEO locationManager if possible
    /**
     * Written only by the three sort-tab methods; onCreateView sets it to SORT_NAME through
     * onNameSortSelected.
     */
    protected DataSortType selectedSortType;

    public static CouponsListFragment newInstance() {
        CouponsListFragment fragment = new CouponsListFragment();
        return fragment;
    }

    public CouponsListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            Crittercism.initialize(getActivity(), "YOUR_CRITTERCISM_APP_ID");
        }catch(NoClassDefFoundError e){}
        View rootView = inflater.inflate(R.layout.fragment_coupons_list, container, false);
        btnLocation = (ImageView)rootView.findViewById(R.id.coupon_tab_location);
        btnLocation.setOnClickListener(this);
        tabClosest = (ImageView)rootView.findViewById(R.id.coupon_tab_closest);
        tabClosest.setOnClickListener(this);
        tabName = (ImageView)rootView.findViewById(R.id.coupon_tab_sort_name);
        tabName.setOnClickListener(this);
        tabSize = (ImageView)rootView.findViewById(R.id.coupon_tab_sort_size);
        tabSize.setOnClickListener(this);

        loc = (TextView)rootView.findViewById(R.id.text_loc);
        abc = (TextView)rootView.findViewById(R.id.text_abc);
        disk = (TextView)rootView.findViewById(R.id.text_disk);
        clos = (TextView)rootView.findViewById(R.id.text_clos);

        locationIndicator = rootView.findViewById(R.id.lll);
        nameIndicator = rootView.findViewById(R.id.aaa);
        sizeIndicator = rootView.findViewById(R.id.ddd);
        closestIndicator = rootView.findViewById(R.id.ccc);

        contentGridView = (GridView)rootView.findViewById(R.id.gridview);
        contentGridView.setOnItemClickListener(this);

        // Shows the previous result straight away, before the new request started below finishes.
        if (cachedCouponsList != null) {
            contentGridView.setAdapter(CouponsListAdapter.createCouponsListAdapter(cachedCouponsList));
        }

        boolean bDetectLocation = false;
        // Falls back to entry 0 when the position is unknown; the location row starts at entry 1,
        // so then no row button is bold.
        activeGeoLocationDesc = AppLocationManager.locationsList[0];    // autodetect
        if (AppLocationManager.getInstance().userLocation != null)
            bDetectLocation = true;
        if (bDetectLocation) {
            // With a known position, the nearest listed location replaces the fallback and its
            // button is drawn bold.
            activeGeoLocationDesc = AppLocationManager.getInstance().getClosestLocationTo(AppLocationManager.getInstance().userLocation);
        }

        // Must run after activeGeoLocationDesc is set, because the menu compares each entry's id
        // with it.
        showLocationsMenu(rootView);
        // An earlier choice kept in this instance beats the detected one; this shows the dialog
        // and starts a closest-sorted request for that location.
        onSelectLocation(activeLocationDesc!=null?activeLocationDesc:activeGeoLocationDesc, true);
        // Runs after the request starts, so selectedSortType is already SORT_NAME when the
        // response arrives and the list is sorted by name; a cached list is also sorted and
        // rebound now.
        onNameSortSelected();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    AllCouponsRequest request;

    /**
     * Clears the old request's handler before replacing it, so a late reply to a superseded
     * request is dropped. For example, a tab click while the request from onCreateView is still
     * running means only the tab's request reaches the callbacks.
     */
    public AllCouponsRequest makeLaunchRequest() {
        if (request != null) {
            request.actionHandler = null;
            request = null;
        }
        request = AllCouponsRequest.createAllCouponsRequest();
        request.actionHandler = this;
        return request;
    }


    /**
     * At most one dialog exists. A call while one is showing does nothing, and the first callback
     * to arrive, or onDetach, hides it.
     */
    public void showProgressDialog(Activity activity) {
        if (activityDialog == null) {
            activityDialog = new ProgressDialog(activity);
            activityDialog.setMessage("Sync...");
            // Not cancelable, so only hideProgressDialog removes it.
            activityDialog.setCancelable(false);
            activityDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (activityDialog != null) {
            activityDialog.dismiss();
            // Clearing the field lets the next showProgressDialog create a new dialog.
            activityDialog = null;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The request is not cancelled; with no handler its reply no longer reaches this fragment.
        if (request != null) {
            request.actionHandler = null;
        }
        hideProgressDialog();
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the cache directly, which matches the grid because the adapter is
        // always built from this list after sorting.
        CouponModel coupon = cachedCouponsList.get(i);
        RootAcvitity.rootAcvitityInstance.showCouponContent(coupon);
    }

    @Override
    public void onSuccessCouponsListRequest(AllCouponsRequest who, ArrayList<CouponModel> couponsList) {
        // Replaces the list shared by every instance, so a later onCreateView anywhere binds this
        // result.
        cachedCouponsList = couponsList;

        hideProgressDialog();
        requestActiveSortType();

        // Clearing the reference leaves makeLaunchRequest nothing to detach next time.
        request = null;
    }

    @Override
    public void onFailedCouponsListRequest(AllCouponsRequest who, String content, int errorCode) {
        // On failure the cache and the grid stay as they were.
        hideProgressDialog();
        request = null;
    }


    /**
     * Highlights the location tab, re-enables every location button and fetches the full list
     * without a location. selectedSortType is unchanged, so after a name sort the new list also
     * arrives sorted by name.
     */
    public void onLocationButtonClick() {
        tabSize.setEnabled(true);
        tabName.setEnabled(true);
        tabClosest.setEnabled(true);
        btnLocation.setEnabled(false);

        loc.setTextColor(Color.parseColor("#ffee1997"));
        abc.setTextColor(Color.parseColor("#ffa8a9aa"));
        disk.setTextColor(Color.parseColor("#ffa8a9aa"));
        clos.setTextColor(Color.parseColor("#ffa8a9aa"));

        locationIndicator.setBackgroundColor(Color.parseColor("#ffee1997"));
        nameIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));
        sizeIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));
        closestIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));

        // Each child of the row is treated as a FrameLayout, and every view inside it is enabled,
        // so no location appears selected.
        int childcount = contentLayout.getChildCount();
        for (int i = 0; i < childcount; i++) {
            FrameLayout v = (FrameLayout) contentLayout.getChildAt(i);
            int childcount2 = v.getChildCount();

            for (int y = 0; y < childcount2; y++) {
                View item = v.getChildAt(y);
                item.setEnabled(true);
            }
        }

        showProgressDialog(RootAcvitity.rootAcvitityInstance);

        makeLaunchRequest().launchRequest();
    }

    /**
     * Highlights the closest tab and asks the server for a list sorted by distance from the active
     * or detected location.
     */
    public void onClosestSortSelected() {
        tabSize.setEnabled(true);
        tabName.setEnabled(true);
        tabClosest.setEnabled(false);
        btnLocation.setEnabled(true);

        loc.setTextColor(Color.parseColor("#ffa8a9aa"));
        abc.setTextColor(Color.parseColor("#ffa8a9aa"));
        disk.setTextColor(Color.parseColor("#ffa8a9aa"));
        clos.setTextColor(Color.parseColor("#ffee1997"));

        locationIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));
        nameIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));
        sizeIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));
        closestIndicator.setBackgroundColor(Color.parseColor("#ffee1997"));

        selectedSortType = DataSortType.SORT_CLOSEST;
        // Without a known user position only the tabs change; the grid keeps its current list and
        // order.
        if (AppLocationManager.getInstance().userLocation != null) {
            showProgressDialog(RootAcvitity.rootAcvitityInstance);
            makeLaunchRequest().launchRequestSortClosest(activeLocationDesc!=null?activeLocationDesc:activeGeoLocationDesc);
        }
    }

    /**
     * Sorts the cached list by name locally; no network request is made.
     */
    public void onNameSortSelected() {
        tabSize.setEnabled(true);
        tabName.setEnabled(false);
        tabClosest.setEnabled(true);
        btnLocation.setEnabled(true);

        loc.setTextColor(Color.parseColor("#ffa8a9aa"));
        abc.setTextColor(Color.parseColor("#ffee1997"));
        disk.setTextColor(Color.parseColor("#ffa8a9aa"));
        clos.setTextColor(Color.parseColor("#ffa8a9aa"));

        locationIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));
        nameIndicator.setBackgroundColor(Color.parseColor("#ffee1997"));
        sizeIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));
        closestIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));

        selectedSortType = DataSortType.SORT_NAME;
        requestActiveSortType();
    }

    /**
     * Sorts the cached list by size locally with CouponSizeComparator; no request.
     */
    public void onSizeSortSelected() {


        tabSize.setEnabled(false);
        tabName.setEnabled(true);
        tabClosest.setEnabled(true);
        btnLocation.setEnabled(true);

        loc.setTextColor(Color.parseColor("#ffa8a9aa"));
        abc.setTextColor(Color.parseColor("#ffa8a9aa"));
        disk.setTextColor(Color.parseColor("#ffee1997"));
        clos.setTextColor(Color.parseColor("#ffa8a9aa"));

        locationIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));
        nameIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));
        sizeIndicator.setBackgroundColor(Color.parseColor("#ffee1997"));
        closestIndicator.setBackgroundColor(Color.parseColor("#ffa8a9aa"));

        selectedSortType = DataSortType.SORT_SIZE;
        requestActiveSortType();

    }

    /**
     * Rebuilds the location row with one button per locationsList entry from index 1, storing each
     * entry as the button's tag for its click handler.
     */
    public void showLocationsMenu(View rootView){
        LayoutInflater inflater = (LayoutInflater)RootAcvitity.rootAcvitityInstance.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        contentLayout = (LinearLayout) rootView.findViewById(R.id.coupon_content);

        // Cleared first so that building the row again does not duplicate buttons.
        contentLayout.removeAllViews();

        // entry 0 is the autodetect location, so the menu starts at 1
        for(int i = 1; i < AppLocationManager.locationsList.length; i++){

            View buttonView = inflater.inflate(R.layout.popup_button, null, false);
            // The field is overwritten on every pass; the click handler works on its view
            // argument, not on this field.
            itemButton = (Button) buttonView.findViewById(R.id.item_button);
            AppLocationManager.LocationDesc locationDesc = AppLocationManager.locationsList[i];

             // Compared by id. activeGeoLocationDesc must be non-null by this point.
             if(locationDesc.id == activeGeoLocationDesc.id){
                 itemButton.setTypeface(null, Typeface.BOLD);
             }

            itemButton.setText(locationDesc.name);
            itemButton.setTag(locationDesc);

            itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Re-enables every button and then disables the clicked one, so the current
                    // choice is the only disabled button in the row.
                    int childcount = contentLayout.getChildCount();
                    for(int i = 0; i < childcount; i++) {
                        FrameLayout v = (FrameLayout) contentLayout.getChildAt(i);
                        int childcount2 = v.getChildCount();

                        for (int y = 0; y < childcount2; y++) {
                            View item = v.getChildAt(y);
                            item.setEnabled(true);
                        }

                    }
                    view.setEnabled(false);
                    AppLocationManager.LocationDesc desc = (AppLocationManager.LocationDesc) view.getTag();
                    // The tag is always a LocationDesc set above; the check only guards the cast
                    // result.
                    if (desc != null) {
                        onSelectLocation(desc, true);
                    }
                }
            });

            contentLayout.addView(buttonView);
        }
    }

    public void showLocationsMenu2(View rootView){

    }

    /**
     * Stores the location and, when bRunRequest is true, shows the dialog and requests coupons
     * sorted by closeness to it; both callers pass true.
     */
    public void onSelectLocation(AppLocationManager.LocationDesc locationDesc, boolean bRunRequest) {
        activeLocationDesc = locationDesc;

        if (bRunRequest) {
            showProgressDialog(RootAcvitity.rootAcvitityInstance);
            makeLaunchRequest().launchRequestSortClosest(locationDesc);
        }
    }

    /**
     * Sorts the shared cache in place and rebuilds the adapter from it; with no cached list
     * nothing happens.
     */
    public void requestActiveSortType() {
        if (cachedCouponsList != null) {
            switch (selectedSortType) {
                case SORT_NAME:
                    Collections.sort(cachedCouponsList, new CouponNameComparator());
                    break;
                case SORT_SIZE:
                    Collections.sort(cachedCouponsList, new CouponSizeComparator());
                    break;
                default:
            }
            contentGridView.setAdapter(CouponsListAdapter.createCouponsListAdapter(cachedCouponsList));
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.coupon_tab_location :
                onLocationButtonClick();
                break;
            case R.id.coupon_tab_closest :
                onClosestSortSelected();
                break;
            case R.id.coupon_tab_sort_name :
                onNameSortSelected();
                break;
            case R.id.coupon_tab_sort_size :
                onSizeSortSelected();
                break;
            default:

        }
    }

}
