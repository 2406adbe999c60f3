/*
 * Drives the coupons tab of RootAcvitity under Robolectric against the ApiStandIn server that
 * AppHost.freshDevice returns, and reads that server's request log to check what each tap sent.
 * Every test starts from launch, which fixes the location in Kyiv and waits until
 * AppLocationManager holds it. couponsAfter pairs one tap with the list text it should produce and
 * returns the first request that tap caused. The last three tests call AppLocationManager,
 * CouponsListAdapter and AllCouponsRequest directly, with no tap.
 */
package com.mivarex.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.mivarex.discount.Adapters.CouponsListAdapter;
import com.mivarex.discount.ContentLoader.CouponModel;
import com.mivarex.discount.Fragments.BarCodeFragment;
import com.mivarex.discount.Fragments.CouponContentFragment;
import com.mivarex.discount.Fragments.CouponsListFragment;
import com.mivarex.discount.Managers.AppLocationManager;
import com.mivarex.discount.Network.AllCouponsRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.TimeZone;

import api.ApiStandIn;

/**
 * The coupons tab with its sorts and city menu, one coupon and its barcode.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    private ApiStandIn api;
    private RootAcvitity activity;

    @Before
    public void launch() throws Exception {
        api = AppHost.freshDevice();
        AppHost.locationFix(AppHost.KYIV_LAT, AppHost.KYIV_LON);
        activity = Robolectric.buildActivity(RootAcvitity.class).setup().get();
        // The wait makes every test start with a known user location, and the first coupons
        // request below is expected to carry coordinates derived from it.
        AppHost.idleUntil(() -> AppLocationManager.getInstance().userLocation != null);
    }

    /**
     * Returns null while no coupons list is on screen, which is why couponsAfter checks for null
     * before reading it.
     */
    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridview);
    }

    private Fragment content() {
        return activity.getFragmentManager().findFragmentById(R.id.root_content_layout);
    }

    private String couponsAfter(Runnable tap, String expected) throws Exception {
        // Clearing first makes index 0 the first request caused by this tap, not one left over
        // from launch or an earlier step.
        api.requests.clear();
        tap.run();
        AppHost.idleUntil(() -> grid() != null && AppHost.texts(grid()).equals(expected));
        // An empty string means the tap changed the list without reaching the server, as the local
        // re-sorts do. If a tap sent several requests, only the first is returned.
        return api.requests.isEmpty() ? "" : api.requests.get(0);
    }

    @Test
    public void couponsNearTheCitySortedByNameOrSizeOrOtherCity() throws Exception {
        String request = couponsAfter(() -> activity.findViewById(R.id.root_button_cards).performClick(),
                "-35% | Джинси | Діє до 15.01.2027 | -40% | Кава | Діє до 31.03.2027");
        // The coordinates sent are not the raw fix but those of the matching city entry. PushTest
        // shows the same thing: a fix of 49.84, 24.03 is sent as 49.839554, 24.022535.
        assertEquals("POST coupons/closest {lat=50.443814, lon=30.523764, radius=80}", request);

        // Sorting by size puts -40% ahead of -35%, and sorting by name puts Джинси ahead of Кава.
        // Both return "" because neither sort sends a request.
        assertEquals("", couponsAfter(() -> activity.findViewById(R.id.coupon_tab_sort_size).performClick(),
                "-40% | Кава | Діє до 31.03.2027 | -35% | Джинси | Діє до 15.01.2027"));
        assertEquals("", couponsAfter(() -> activity.findViewById(R.id.coupon_tab_sort_name).performClick(),
                "-35% | Джинси | Діє до 15.01.2027 | -40% | Кава | Діє до 31.03.2027"));

        // The city menu is expected to hold 25 entries, with Львів as the eleventh (index 10).
        ViewGroup cities = (ViewGroup) activity.findViewById(R.id.coupon_content);
        assertEquals(25, cities.getChildCount());
        Button lviv = (Button) cities.getChildAt(10).findViewById(R.id.item_button);
        assertEquals("Львів", lviv.getText().toString());
        assertEquals("POST coupons/closest {lat=49.839554, lon=24.022535, radius=80}",
                couponsAfter(lviv::performClick, "-10% | Адаптер | Діє до 30.06.2027"));

        // The location tab sends a GET with no coordinates and gets all four coupons, shown here
        // in alphabetical order by name.
        assertEquals("GET coupons", couponsAfter(() -> activity.findViewById(R.id.coupon_tab_location).performClick(),
                "-10% | Адаптер | Діє до 30.06.2027 | -5% | Булочки | Діє до 28.02.2027 | -35% | Джинси | Діє до 15.01.2027 | -40% | Кава | Діє до 31.03.2027"));
    }

    @Test
    public void aCouponShowsItsDetailThenItsBarcodeAndBackReturnsToTheList() throws Exception {
        couponsAfter(() -> activity.findViewById(R.id.root_button_cards).performClick(),
                "-35% | Джинси | Діє до 15.01.2027 | -40% | Кава | Діє до 31.03.2027");
        // Position 1 is the second cell, Кава, and the id argument simply repeats the position.
        grid().performItemClick(grid().getChildAt(1), 1, 1);
        AppHost.idleUntil(() -> content() instanceof CouponContentFragment && content().isVisible());
        assertEquals("Кава | -40% | Друга кава в подарунок | Діє до 31.03.2027 | Використати", AppHost.texts(content().getView()));

        activity.findViewById(R.id.coupon_use_button).performClick();
        AppHost.idleUntil(() -> content() instanceof BarCodeFragment && content().isVisible());
        // Only the start is compared, since the barcode view may hold more text after the number.
        assertTrue(AppHost.texts(content().getView()).startsWith("Кава | -40% | 4820000998871"));

        // The list is left twice, first by the system back here and then by the screen's own back
        // button below. Each must bring back the same two-cell list.
        activity.onBackPressed();
        AppHost.idleUntil(() -> content() instanceof CouponsListFragment && grid().getChildCount() == 2);

        grid().performItemClick(grid().getChildAt(0), 0, 0);
        AppHost.idleUntil(() -> content() instanceof CouponContentFragment && content().isVisible());
        activity.findViewById(R.id.button_back).performClick();
        AppHost.idleUntil(() -> content() instanceof CouponsListFragment && grid().getChildCount() == 2);
    }

    @Test
    public void closestLocationIsTheNearestEntryByDegrees() {
        AppLocationManager manager = AppLocationManager.getInstance();
        // Each probe passes latitude and longitude as strings. The point (50.40, 30.60) lies
        // within a tenth of a degree of the Kyiv coordinates the coupons request sends, so Київ is
        // expected.
        assertEquals("Київ", manager.getClosestLocationTo(new AppLocationManager.LocationDesc(0, "", "50.40", "30.60", "1")).name);
        assertEquals("Одеса", manager.getClosestLocationTo(new AppLocationManager.LocationDesc(0, "", "46.0", "30.9", "1")).name);
        // Far outside Ukraine the nearest entry still wins; nothing is left unmatched.
        assertEquals("Ужгород", manager.getClosestLocationTo(new AppLocationManager.LocationDesc(0, "", "48.2", "16.4", "1")).name);
    }

    @Test
    public void expiryIsShownAsTheLocalDate() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The default zone is JVM-wide, so it is restored in finally; otherwise later tests in
            // the same run would format dates in UTC+3.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
            CouponModel coupon = new CouponModel();
            coupon.name = "Кава";
            coupon.discount = "-40%";
            coupon.active_to = 1806532200L; // 2027-03-31 22:30 UTC, 1 April in UTC+3
            ArrayList<CouponModel> coupons = new ArrayList<CouponModel>();
            coupons.add(coupon);
            // A null convertView asks the adapter for a new cell rather than a recycled one. The
            // expiry label is expected to use the default zone, so the three-hour shift carries
            // the expiry past midnight into the next day.
            View cell = CouponsListAdapter.createCouponsListAdapter(coupons).getView(0, null, new GridView(activity));
            assertEquals("Діє до 01.04.2027", ((android.widget.TextView) cell.findViewById(R.id.text_content_title)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aBodyThatIsNotJsonFailsTheCouponsRequest() {
        // A one-element array lets the anonymous handler store its result where the test can read
        // it, since captured locals must be effectively final.
        final String[] failure = new String[1];
        AllCouponsRequest request = AllCouponsRequest.createAllCouponsRequest();
        request.actionHandler = new AllCouponsRequest.AllCouponsRequestActionHandler() {
            @Override
            public void onSuccessCouponsListRequest(AllCouponsRequest who, ArrayList<CouponModel> coupons) {
                failure[0] = "success";
            }

            @Override
            public void onFailedCouponsListRequest(AllCouponsRequest who, String content, int statusCode) {
                failure[0] = content + " " + statusCode;
            }
        };
        // onSuccess is called directly with an HTML body, so no server is involved. The handler is
        // expected to report failure with content "EXCEPTION!" and the 200 status passed in, not
        // success.
        request.onSuccess(200, null, "<html>busy</html>".getBytes());
        assertEquals("EXCEPTION! 200", failure[0]);
    }
}
