/*
 * Checks and requests Android runtime permissions for location, phone state and contacts on behalf
 * of one Activity. Each public request method first checks the grant state through ContextCompat.
 * It then either shows a rationale dialog whose OK button makes the request, or calls
 * ActivityCompat.requestPermissions directly with a request code from RootAcvitity, so results
 * reach that Activity's permission-result callback. Explanation strings are loaded once in the
 * constructor: index 0 is location, 1 is phone state and 2 is contacts. showExplanation maps a
 * message back to its request by comparing it with those same entries.
 */
package com.mivarex.discount.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;

public class PermissionHelper {

    /**
     * The Activity is needed for rationale checks, permission requests and dialogs, while
     * mContext, the application context, is used only for grant checks.
     */
    private Activity mActivity;
    private Context mContext;
    private String[] mExplanations;

    public PermissionHelper(Activity activity) {

        mActivity = activity;
        mContext = mActivity.getApplicationContext();

        // The array must hold at least three entries because indexes 0 to 2 are read with no
        // bounds check, and a shorter array throws ArrayIndexOutOfBoundsException when an
        // explanation is used.
        mExplanations = mContext.getResources().getStringArray(R.array.permission_explanations);
    }

    public void requestForLocationPermissions() {

        // Acts only when neither location permission is held; if coarse is granted and fine is
        // not, nothing is requested.
        if (!coarseLocationPermissionGranted() && !fineLocationPermissionGranted()) {

            // The rationale dialog appears only when both permissions want one; otherwise the pair
            // is requested straight away.
            if (needCoarsePermissionExplanation() && needFinePermissionExplanation())
                showExplanation(mExplanations[0]);
            else
                makeLocationRequests();
        }
    }

    public void requestForPhoneStatePermission() {

        if (!readPhoneStatePermissionGranted()) {

            if (needPhoneStatePermissionExplanation())
                showExplanation(mExplanations[1]);
            else
                makeReadPhoneRequest();
        }
    }

    public void requestForContactsPermission() {

        if (!readContactsPermissionGranted()) {

            if (needReadContactsPermissionExplanation())
                showExplanation(mExplanations[2]);
            else
                makeContactsRequest();
        }
    }

    public void requestForAllPermissions() {

        // One missing permission is enough to enter, and makeAllRequests then asks for all four
        // together.
        if (!allPermissionsGranted()) {

            // Dialogs are shown only if every one of the four permissions wants a rationale.
            if (needAllPermissionsExplanations()) {

                // The three dialogs are opened back to back without waiting for each other, and
                // each OK button requests only its own group under that group's code, not
                // REQUEST_CODE_ALL_PERMISSIONS.
                showExplanation(mExplanations[0]);
                showExplanation(mExplanations[1]);
                showExplanation(mExplanations[2]);
            } else
                makeAllRequests();
        }
    }

    public boolean coarseLocationPermissionGranted() {

        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean fineLocationPermissionGranted() {

        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean readPhoneStatePermissionGranted() {

        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean readContactsPermissionGranted() {

        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Short-circuits at the first permission that is not granted.
     */
    public boolean allPermissionsGranted() {

        return coarseLocationPermissionGranted() && fineLocationPermissionGranted() &&
                readPhoneStatePermissionGranted() && readContactsPermissionGranted();
    }

    /**
     * shouldShowRequestPermissionRationale takes the Activity, which is why mActivity rather than
     * mContext is passed here.
     */
    private boolean needCoarsePermissionExplanation() {

        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean needFinePermissionExplanation() {

        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean needPhoneStatePermissionExplanation() {

        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.READ_PHONE_STATE);
    }

    private boolean needReadContactsPermissionExplanation() {

        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.READ_CONTACTS);
    }

    /**
     * If any one permission does not want a rationale, requestForAllPermissions skips the dialogs
     * and requests directly.
     */
    private boolean needAllPermissionsExplanations() {

        return needCoarsePermissionExplanation() && needFinePermissionExplanation() &&
                needPhoneStatePermissionExplanation() && needReadContactsPermissionExplanation();
    }

    private void makeLocationRequests() {

        // Coarse and fine go in one request, so the Activity gets both results under
        // REQUEST_CODE_LOCATION_PERMISSIONS.
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                RootAcvitity.REQUEST_CODE_LOCATION_PERMISSIONS);
    }

    private void makeReadPhoneRequest() {

        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                RootAcvitity.REQUEST_CODE_READ_PHONE_STATE_PERMISSION);
    }

    private void makeContactsRequest() {

        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.READ_CONTACTS},
                RootAcvitity.REQUEST_CODE_READ_CONTACTS_PERMISSION);
    }

    private void makeAllRequests() {

        // All four permissions share REQUEST_CODE_ALL_PERMISSIONS, so the Activity must read each
        // permission's result from the returned arrays.
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS},
                RootAcvitity.REQUEST_CODE_ALL_PERMISSIONS);
    }

    /**
     * The only button dismisses the dialog and asks for the permissions that the explanation is
     * about.
     */
    private void showExplanation(final String explanation) {

        // The builder uses the Activity because a dialog needs a window context.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setMessage(explanation)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // Matches the message text against the loaded entries: entry 0 requests
                        // location, entry 1 requests phone state, and any other string falls
                        // through to contacts. If two entries held the same text, the earlier
                        // branch would always win.
                        if (explanation.equals(mExplanations[0]))
                            makeLocationRequests();
                        else if (explanation.equals(mExplanations[1]))
                            makeReadPhoneRequest();
                        else
                            makeContactsRequest();
                    }
                })
                .show();
    }
}
