/*
 * Starts RootAcvitity on a device that has denied every permission in PERMISSIONS, then checks the
 * first screen, the permission requests and the stored badge count. launch steps through the
 * lifecycle by hand so the request made during create can be saved before later steps make their
 * own. All tests then wait for the three categories. The last test makes the system want
 * explanations and follows each explanation's button to its request.
 */
package com.mivarex.discount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivarex.discount.Fragments.CategoriesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The start, on a device that has not granted the app anything yet.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * These are the four permissions the app is expected to request together at create, in this
     * order. The same array is denied before every test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};

    private ShadowActivity.PermissionsRequest requestedAtCreate;

    @Before
    public void freshDevice() throws Exception {
        AppHost.freshDevice();
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
    }

    private RootAcvitity launch() throws Exception {
        // Stopping after create lets the request made there be saved before start and resume can
        // make another, since getLastRequestedPermission reports only the latest.
        ActivityController<RootAcvitity> controller = Robolectric.buildActivity(RootAcvitity.class).create();
        requestedAtCreate = shadowOf(controller.get()).getLastRequestedPermission();
        final RootAcvitity activity = controller.start().postCreate(null).resume().visible().get();
        AppHost.idleUntil(() -> ((GridView) activity.findViewById(R.id.category_grid_view)).getChildCount() == 3);
        return activity;
    }

    @Test
    public void threeTabsCategoriesFirstAllPermissionsAskedAndNoBadge() throws Exception {
        RootAcvitity activity = launch();
        ViewGroup tabBar = (ViewGroup) activity.findViewById(R.id.root_tab_bar);
        // Each row pairs the button and icon ids expected inside one child of the tab bar, in
        // child order.
        int[][] tabs = {{R.id.root_button_coupons, R.id.imageView}, {R.id.root_button_cards, R.id.imageView2},
                {R.id.root_button_pushes, R.id.imageView3}};
        assertEquals(3, tabBar.getChildCount());
        for (int i = 0; i < 3; i++) {
            View tab = tabBar.getChildAt(i);
            assertTrue(tab.findViewById(tabs[i][0]) instanceof Button);
            assertTrue(tab.findViewById(tabs[i][1]) instanceof ImageView);
        }
        // The labels are read across all three tabs in child order.
        assertEquals("Картки | Купони | Повідомлення", AppHost.texts(tabBar));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.root_content_layout) instanceof CategoriesFragment);

        // All four permissions go out in one request with code 44 during create.
        assertEquals(44, requestedAtCreate.requestCode);
        assertArrayEquals(PERMISSIONS, requestedAtCreate.requestedPermissions);
        // Once connected, the location service reads no location without permission but asks for it.
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        // No count is stored on a fresh device, so the badge is GONE, not merely empty.
        assertEquals(View.GONE, activity.badge.getVisibility());
    }

    @Test
    public void theBadgeShowsTheStoredUnreadCount() throws Exception {
        // Mode 0 is MODE_PRIVATE. The count is stored before launch, so the badge shows it from
        // the start.
        RuntimeEnvironment.getApplication().getSharedPreferences("RootAcvitity", 0).edit().putInt("count", 3).commit();
        RootAcvitity activity = launch();
        assertEquals(View.VISIBLE, activity.badge.getVisibility());
        assertEquals("3", activity.badge.getText().toString());
    }

    @Test
    public void explanationsInsteadOfTheRequestWhenTheSystemWantsThem() throws Exception {
        for (String permission : PERMISSIONS) {
            // With a rationale wanted for every permission, the app is expected to show
            // explanation dialogs instead of requesting anything.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        RootAcvitity activity = launch();
        // Null means no request was made at all, not even the one at create.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        Set<String> shown = new HashSet<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Progress dialogs from the sync are skipped. The messages of the rest must equal the
            // explanation strings as a set, so their order does not matter.
            if (!(dialog instanceof ProgressDialog)) {
                shown.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        }
        String[] explanations = activity.getResources().getStringArray(R.array.permission_explanations);
        assertEquals(new HashSet<String>(Arrays.asList(explanations)), shown);

        // Each explanation's "Ok" asks for the permissions it explains.
        int[] codes = {11, 22, 33};
        // The i-th explanation string is expected to lead to the request code at the same index,
        // so the order of the string array matters here.
        for (int i = 0; i < codes.length; i++) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                        && shadowOf((AlertDialog) dialog).getMessage().toString().equals(explanations[i])) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    // Idling the main looper lets the click's work run before the last request is
                    // read.
                    shadowOf(Looper.getMainLooper()).idle();
                    // Only the first dialog with that message is pressed.
                    break;
                }
            }
            assertEquals(codes[i], shadowOf(activity).getLastRequestedPermission().requestCode);
        }
    }
}
