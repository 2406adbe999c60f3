/*
 * Launches the app once on a prepared device and prints the API address, the first screen's texts
 * and the tab bar's texts, with no assertions.
 */
package com.mivarex.discount;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the API stand-in, then RootAcvitity on a device with every permission granted,
 * external storage mounted and a location fix in Kyiv. Prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + AppHost.api().url());
        AppHost.grantPermissions();
        AppHost.mountStorage();
        AppHost.locationFix(AppHost.KYIV_LAT, AppHost.KYIV_LON);

        final RootAcvitity activity = Robolectric.buildActivity(RootAcvitity.class).setup().get();
        // Printing waits until the categories grid has at least one cell, so the printed first
        // screen includes it.
        AppHost.idleUntil(() -> {
            GridView grid = (GridView) activity.findViewById(R.id.category_grid_view);
            return grid != null && grid.getChildCount() > 0;
        });
        System.out.println("First screen: " + AppHost.texts(activity.findViewById(R.id.root_content_layout)));
        System.out.println("Tab bar: " + AppHost.texts(activity.findViewById(R.id.root_tab_bar)));
    }
}
