/*
 * Hosts the app's tabbed screen, swapping fragments into root_content_layout as the three tab
 * buttons, back presses and the show methods are called. It also tracks location through a Google
 * API client with the fused provider, copying each fix into lat/lon, the static
 * fragmentLat/fragmentLon fields and AppLocationManager. The GCM token is sent to the server with
 * those coordinates through RegisterRequest. The call order is: onCreate builds the client,
 * onStart connects it, and onConnected starts updates. After each onResume, the first
 * displayLocation registers again with fresh coordinates.
 */
package com.mivarex.discount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.readystatesoftware.viewbadger.BadgeView;
import com.mivarex.discount.ContentLoader.BrandModel;
import com.mivarex.discount.ContentLoader.CouponModel;
import com.mivarex.discount.ContentLoader.PushModel;
import com.mivarex.discount.Fragments.BarCodeFragment;
import com.mivarex.discount.Fragments.CategoriesFragment;
import com.mivarex.discount.Fragments.CouponContentFragment;
import com.mivarex.discount.Fragments.CouponsListFragment;
import com.mivarex.discount.Fragments.DappFragment;
import com.mivarex.discount.Fragments.PushContentFragment;
import com.mivarex.discount.Fragments.PushesFragment;
import com.mivarex.discount.GCM.GCMManager;
import com.mivarex.discount.Managers.AppLocationManager;
import com.mivarex.discount.Network.RegisterRequest;
import com.mivarex.discount.utils.PermissionHelper;

/**
 * The activity serves as its own listener for tab clicks, exit-dialog buttons, register results,
 * location fixes and client connection events.
 */
public class RootAcvitity extends Activity
        implements
        View.OnClickListener,
        LocationListener,
        RegisterRequest.RegisterRequestActionHandler,
        DialogInterface.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = RootAcvitity.class.getSimpleName();
    /**
     * This is the key in getPreferences under which onSuccessRegisterRequest stores the last token
     * the server accepted, and from which registerApp reads it as the old token.
     */
    public static final String GCM_TOKEN_KEY = "GCM_TOKEN" ;
    Button btnCoupons;
    Button btnDAPP;
    Button btnPushes;
    ImageView dapp;
    ImageView coupon;
    ImageView push;
    BadgeView badge;
    /**
     * Of these codes, onRequestPermissionsResult acts only on REQUEST_CODE_ALL_PERMISSIONS.
     */
    public final static int REQUEST_CODE_READ_PHONE_STATE_PERMISSION = 22;
    public final static int REQUEST_CODE_LOCATION_PERMISSIONS = 11;
    public final static int REQUEST_CODE_READ_CONTACTS_PERMISSION = 33;
    public final static int REQUEST_CODE_ALL_PERMISSIONS = 44;
    /**
     * Both hold 0 until the first fix. Narrowing from double to float keeps steps of about 2^-18 ≈
     * 3.8e-6 degrees near 55 degrees, roughly 0.4 m.
     */
    public float lat;
    public float lon;
    protected LocationManager locManager;
    /**
     * Set in onCreate; getCountOfPushes and onBackPressed go through this static reference rather
     * than this.
     */
    public static RootAcvitity rootAcvitityInstance = null;
    private Location mLastLocation;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * The fused provider is asked for a fix about every 10000 ms, accepts one no faster than every
     * 5000 ms, and reports only after a move of at least 10 meters.
     */
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    private static int FASTEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 10;
    private PermissionHelper mHelper;

    /**
     * Вьюшки всех фрагментов
     */
    public CouponsListFragment couponsListFragment = null;
    public PushesFragment pushesFragment = null;
    public DappFragment dappFragment = null;
    public CategoriesFragment gridViewFragment = null;
    public PushContentFragment pushContentFragment = null;
    public CouponContentFragment couponContentFragment = null;
    BarCodeFragment barCodeFragment = null;
    /**
     * This is set by addGridFragment and the tab methods. onDappSelected stores dappFragment here
     * while putting a new CategoriesFragment on screen.
     */
    public Fragment activeFragment = null;
    /**
     * This is non-null while the exit dialog is open, and is reset in the dialog's onClick.
     */
    AlertDialog alertDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // mHelper must exist before the permission checks further down and in the location
        // callbacks.
        setupPermissionHelper();

        // This is set before getCountOfPushes runs below, since that method reads through this
        // static reference.
        rootAcvitityInstance = this;

        try {
            Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
        } catch(NoClassDefFoundError e) {
            // Crash reporting library is not available
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_acvitity);

        // root_button_cards is btnCoupons and opens the coupons list, while root_button_coupons is
        // btnDAPP and opens categories, as onClick shows.
        btnCoupons = (Button)findViewById(R.id.root_button_cards);
        btnDAPP = (Button)findViewById(R.id.root_button_coupons);
        btnPushes = (Button)findViewById(R.id.root_button_pushes);
        dapp = (ImageView)findViewById(R.id.imageView);
        coupon = (ImageView)findViewById(R.id.imageView2);
        push = (ImageView)findViewById(R.id.imageView3);
        // The badge is drawn over the push tab icon and is shown or hidden only by
        // setCountOfPushes.
        badge = new BadgeView(this, push);

        // Each fragment is created once and reused for the activity's life. The show methods load
        // new data into it before every display.
        couponsListFragment = CouponsListFragment.newInstance();
        pushesFragment = PushesFragment.newInstance();
        dappFragment = DappFragment.newInstance();
        gridViewFragment = new CategoriesFragment();
        pushContentFragment = PushContentFragment.newInstance();
        couponContentFragment = CouponContentFragment.newInstance();
        barCodeFragment = BarCodeFragment.newInstance();
        // No fix has arrived yet, so this sends lat/lon as 0. A null registrationId sends nothing.
        this.registerApp(GCMManager.getInstance().registrationId);

        // Without Play services, mGoogleApiClient stays null, which onStart, onStop and
        // startLocationUpdates test for, and GCM is not initialized.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
        }

        if (checkPlayServices()) {
            GCMManager.getInstance().initialize(this);
        }

        boolean bNeedShowPushes = false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The extra is named bOpenPushes and defaults to false when missing.
            bNeedShowPushes = bundle.getBoolean("bOpenPushes", false);
        }


        // A notification's tap opens the messages tab; any other start shows the categories.
        if (bNeedShowPushes) onPushesSelected(); else addGridFragment();
        // This restores the badge from the count stored in sharedPreferences.
        setCountOfPushes(getCountOfPushes(this));

        // Updates need a connected client, so they start from onConnected or
        // onRequestPermissionsResult.
        if (mHelper.allPermissionsGranted()) {
            startLocationUpdates();
        } else {
            mHelper.requestForAllPermissions();
        }
    }

    @Override
    protected void onStart() {
        // Connecting leads to onConnected or onConnectionFailed, and location updates start only
        // from there.
        super.onStart();
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    public static boolean bFirstApply = true;
    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the flag lets the next displayLocation register again with fresh coordinates.
        bFirstApply = true;
        Log.d("onResume", "onResume");
        checkPlayServices();
        // Every resume sends the current token with the lat/lon already known, which may still be
        // 0.
        this.registerApp(GCMManager.getInstance().registrationId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        // GCMManager is told the app is closing before the activity is torn down.
        GCMManager.getInstance().onAppCloseAction();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Each tab switch first recycles all cached bitmaps, so fragments must fetch their images
        // again rather than keep earlier ones.
        switch (view.getId())
        {

            case R.id.root_button_coupons:
                ImagesCacheManager.getInstance().clearCache();
                onDappSelected();
                break;
            case R.id.root_button_cards:
                ImagesCacheManager.getInstance().clearCache();
                onCouponsSelected();
                break;
            case R.id.root_button_pushes:
                ImagesCacheManager.getInstance().clearCache();
                onPushesSelected();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The value is kept, but displayLocation replaces it with the provider's last location
        // instead of using this argument.
        mLastLocation = location;
        Toast.makeText(getApplicationContext(), "Location changed!",
                Toast.LENGTH_SHORT).show();

        Log.d(TAG, "onLocationChanged: ");
        // Displaying the new location on UI
        if (mHelper.fineLocationPermissionGranted() && mHelper.coarseLocationPermissionGranted())
            displayLocation();
        else
            mHelper.requestForLocationPermissions();
    }

    @Override
    public void onBackPressed() {

        // Detail screens are checked first and each handles back through its own method. The DAPP
        // fragment comes next, and the exit dialog appears only when none of them is visible.
        // super.onBackPressed is not called, so the system does not pop the back stack here.
        if (pushContentFragment.isVisible()) {
            pushContentFragment.onClick(null);
            return;
        }

        if (couponContentFragment.isVisible()) {
            couponContentFragment.onBackAction();
            return;
        }

        if (barCodeFragment.isVisible()){
            barCodeFragment.onClick(null);
            return;
        }

        Fragment dap = getFragmentManager().findFragmentByTag("DAPP_FRAGMENT");
        if (dap != null && dap.isVisible()) {
            // If the DAPP fragment is visible, we need to flip it to GRID VIEW by executing its action.
            rootAcvitityInstance.onDappSelected();
        }
        else {
            showAlertDialog();
        }
    }

    public void showAlertDialog() {
        // The null check keeps repeated back presses from stacking several exit dialogs.
        if (alertDialog==null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.alert_exit_title);
            builder.setPositiveButton(R.string.alert_yes, this);
            builder.setNegativeButton(R.string.alert_no, this);
            // Because the dialog is not cancelable, only a button can close it, and that path runs
            // onClick, which clears alertDialog. A dismissal that skipped onClick would leave the
            // field set and block later dialogs.
            builder.setCancelable(false);
            alertDialog =  builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onSuccessRegisterRequest(RegisterRequest who) {
        // Only a registered token becomes the old one, so a failed request is sent again in full.
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString(GCM_TOKEN_KEY, who.token);
        // commit writes before returning, so the very next registerApp already reads this token as
        // the old one.
        editor.commit();
    }

    @Override
    public void onFailedRegisterRequest(RegisterRequest who, String content, int errorCode) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The field is cleared for both buttons, so a later back press can build a new dialog.
        alertDialog = null;
        // The negative button only dismisses.
        if (i==DialogInterface.BUTTON_POSITIVE) {
            finish();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected: ");
        // Reads the last known location only with location permission, as onLocationChanged does.
        if (mHelper.fineLocationPermissionGranted() && mHelper.coarseLocationPermissionGranted())
            displayLocation();
        // With mRequestingLocationUpdates false, this requests location permissions when any
        // permission is missing and otherwise starts updates.
        if (!mRequestingLocationUpdates && !mHelper.allPermissionsGranted()) {
            mHelper.requestForLocationPermissions();
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended: ");
        // The client reconnects at once, and onConnected then runs again and restarts updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is only logged, and location stays off until the next onStart connects
        // again.
        Log.d(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_ALL_PERMISSIONS : {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // When the client is not yet connected, onConnected starts updates later. The
                    // else branch only refreshes from a location already stored.
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        startLocationUpdates();
                    } else  if (mLastLocation != null) {
                        displayLocation();
                    }

                }
                // Other request codes fall out of the switch with no action.
                return;
            }
        }
    }

    private void startLocationUpdates() {
        // When the client is null or not connected, the call does nothing, so callers rely on
        // onConnected to start updates later.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }
    protected void stopLocationUpdates() {
        Log.d(TAG, "stopLocationUpdates: ");
        // The caller must make sure mGoogleApiClient is built and connected, since this method
        // checks neither.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }
    protected synchronized void buildGoogleApiClient() {
        Log.d(TAG, "buildGoogleApiClient: ");
        // Only the LocationServices API is added, and this activity receives both the connection
        // and the failure callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }
    protected void createLocationRequest() {
        Log.d(TAG, "createLocationRequest: ");
        // For example, standing still yields no updates because of the 10 m minimum, even though
        // the interval is 10 s.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }
    private void displayLocation() {
        // When no last location exists, lat/lon keep their previous values, 0 at start, and those
        // values are still passed to AppLocationManager and used to register.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            lat = (float) mLastLocation.getLatitude();
            lon = (float) mLastLocation.getLongitude();
            // The static copies are widened from the float fields, so they carry only float
            // precision.
            fragmentLon = lon;
            fragmentLat = lat;
        }
        else {
            Toast.makeText(this, "(Couldn't get the location. Make sure location is enabled on the device)", Toast.LENGTH_SHORT).show();
        }
        // Notify location manager about new location.
        AppLocationManager.getInstance().updateUserLocation(lat, lon);
        // After a resume, the first call registers and clears the flag, and later fixes do not
        // register until the next resume. This also runs when no location was found.
        if (bFirstApply) {
            bFirstApply = false;
            this.registerApp(GCMManager.getInstance().registrationId);
        }
    }

    private boolean mRequestingLocationUpdates = false;
    /**
     * The context parameter is not used; this returns the unread count stored under "count"
     * (default 0).
     */
    public int getCountOfPushes(Context context) {
        // The unread count lives under the key "count" in the file from sharedPreferences(). This
        // fails if called before onCreate sets rootAcvitityInstance.
        return rootAcvitityInstance.sharedPreferences().getInt("count", 0);
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // On failure, a recoverable error shows Google's resolution dialog with request code 1000,
        // and otherwise a toast appears. The method returns false in both cases.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("Error", "This device is not supported.");
                Toast.makeText(this, "Play Services not supported.", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    private void setupPermissionHelper() {
        mHelper = new PermissionHelper(this);

        if (!mHelper.allPermissionsGranted())
            mHelper.requestForAllPermissions();
    }
    public void showPushContent(PushModel model,int count) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The model is applied before the replace so the fragment has its data when its view is
        // built. The count also updates the tab badge.
        pushContentFragment.applyModel(model);
        this.setCountOfPushes(count);
        fragmentTransaction.replace(R.id.root_content_layout, pushContentFragment);
        fragmentTransaction.commit();
    }
    public void showCouponContent(CouponModel model) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        couponContentFragment.applyModel(model);
        fragmentTransaction.replace(R.id.root_content_layout, couponContentFragment);
        fragmentTransaction.commit();
    }

    public void showBarCodeContent(BrandModel model) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The first argument is false for a brand and true for a coupon. The brand variant passes
        // model.image twice and model.photo last.
        barCodeFragment.applyData(false, model.clickPos, model.name,
                model.barcode, model.discount, model.image,model.code_type, model.image, model.description,model.phone, model.photo);

        // ownerFragment records which list opened the bar code screen, dappFragment here and
        // couponsListFragment in the coupon variant.
        barCodeFragment.ownerFragment = dappFragment;

        // Unlike the coupon variant, this adds on top of the current screen and goes on the back
        // stack, so the brand list stays underneath.
        fragmentTransaction.add(R.id.root_content_layout, barCodeFragment);


        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void showBarCodeContent(CouponModel model) {

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            barCodeFragment.applyData(true, model.clickPos, model.name,
                    model.barcode, model.discount, model.image,model.code_type, model.image, model.description,model.phone, model.image);

        // This replaces the content without a back stack entry, so the coupon list is removed from
        // the container.
        barCodeFragment.ownerFragment = couponsListFragment;

            fragmentTransaction.replace(R.id.root_content_layout, barCodeFragment);

            fragmentTransaction.commit();
    }

    public void setCountOfPushes(int count) {
        // Any non-zero count, negative values included, shows the badge. For example, a count of 3
        // shows "3" in white 12-size text on red at the top right, and 0 hides the badge.
        if (count!=0) {
            badge.setTextColor(Color.WHITE);
            badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badge.setBadgeBackgroundColor(getResources().getColor(R.color.red));
            badge.setTextSize(12);
            badge.setText("" + count);
            badge.show();
        } else if (count == 0) {
            badge.hide();
        }
    }

    public void onDappSelected() {
        // Every tab switch resets DappFragment.isBrandCardOpened to false.
        DappFragment.isBrandCardOpened = false;

        btnDAPP.setEnabled(false);
        btnCoupons.setEnabled(true);
        btnPushes.setEnabled(true);
        dapp.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_card_active));
        coupon.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_push2));
        push.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_push));

        activeFragment = dappFragment;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A new CategoriesFragment is created on each call and added without a tag, unlike
        // addGridFragment, which reuses gridViewFragment under the tag GRID_VIEW_FRAGMENT.
        fragmentTransaction.replace(R.id.root_content_layout, new CategoriesFragment());
        fragmentTransaction.commit();
    }
    public void addGridFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.root_content_layout, gridViewFragment, "GRID_VIEW_FRAGMENT");
        fragmentTransaction.commit();

        activeFragment = gridViewFragment;

    }

    public void onCouponsSelected() {

        DappFragment.isBrandCardOpened = false;

        btnDAPP.setEnabled(true);
        btnCoupons.setEnabled(false);
        btnPushes.setEnabled(true);
        dapp.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_cards));
        coupon.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_push2_active));
        push.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_push));

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.root_content_layout, couponsListFragment);
        // Tab switches never enter the back stack, and calling addToBackStack on this transaction
        // after this would throw IllegalStateException.
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();

        activeFragment = couponsListFragment;
    }
    public void onPushesSelected() {

        DappFragment.isBrandCardOpened = false;

        btnDAPP.setEnabled(true);
        btnCoupons.setEnabled(true);
        btnPushes.setEnabled(false);
        dapp.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_cards));
        coupon.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_push2));
        push.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_push_active));

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.root_content_layout, pushesFragment);
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();

        activeFragment = pushesFragment;

    }
    public SharedPreferences sharedPreferences() {
        // The file name is the class's simple name, RootAcvitity, and getCountOfPushes reads
        // "count" from it.
        return getSharedPreferences(RootAcvitity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    /**
     * A null token sends nothing. The server gets the new token together with the last one it
     * registered (empty the first time).
     */
    public void registerApp(String token) {
        if (token != null) {
            SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
            String oldToken = sharedPref.getString(GCM_TOKEN_KEY,"");

            // lat/lon are the current fields, 0 until displayLocation stores a fix.
            RegisterRequest registerRequest = RegisterRequest.createRegisterRequest(lat, lon,
                    token, oldToken);
            // The handler is set before launch so that the success and failure callbacks reach
            // this activity.
            registerRequest.actionHandler = this;
            registerRequest.launchRequest();
        }
    }

    /**
     * These are written only by displayLocation when a last location exists, and stay 0.0 until
     * then.
     */
    public static double fragmentLon;
    public static double fragmentLat;
}
