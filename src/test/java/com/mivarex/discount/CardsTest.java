/*
 * Robolectric tests of the cards tab against ApiStandIn. launch gives each test a fresh device and
 * a started RootAcvitity showing the three categories; helper methods open a category and look up
 * views. Two tests drive BrandsListAdapter and AllBrandsRequest directly, without the UI. The
 * expected names, discounts and codes are the data the server returns.
 */
package com.mivarex.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.discount.Adapters.BrandsListAdapter;
import com.mivarex.discount.ContentLoader.BrandModel;
import com.mivarex.discount.Fragments.BarCodeFragment;
import com.mivarex.discount.Fragments.CategoriesFragment;
import com.mivarex.discount.Fragments.DappFragment;
import com.mivarex.discount.Network.AllBrandsRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import api.ApiStandIn;

/**
 * Categories, the brands of one category, a brand's card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    private ApiStandIn api;
    private RootAcvitity activity;

    @Before
    public void launch() throws Exception {
        // freshDevice runs before buildActivity, so the activity starts with empty caches, the
        // server URL set and permissions granted.
        api = AppHost.freshDevice();
        activity = Robolectric.buildActivity(RootAcvitity.class).setup().get();
        // Waits for exactly three cells, the number of categories served. The null check covers
        // the moment before the grid exists.
        AppHost.idleUntil(() -> grid(R.id.category_grid_view) != null && grid(R.id.category_grid_view).getChildCount() == 3);
    }

    private GridView grid(int id) {
        return (GridView) activity.findViewById(id);
    }

    private Fragment content() {
        return activity.getFragmentManager().findFragmentById(R.id.root_content_layout);
    }

    /**
     * Taps the n-th category and waits for its brands.
     */
    private GridView openCategory(int n) throws Exception {
        GridView categories = grid(R.id.category_grid_view);
        // Passes n as the view's position and id alike; CategoriesFragment uses only the position.
        categories.performItemClick(categories.getChildAt(n), n, n);
        // Waits for the brands grid to exist, get an adapter and lay out at least one cell,
        // because brands arrive over the network after the fragment swap.
        AppHost.idleUntil(() -> grid(R.id.gridview) != null && grid(R.id.gridview).getAdapter() != null
                && grid(R.id.gridview).getChildCount() > 0);
        return grid(R.id.gridview);
    }

    @Test
    public void categoriesAreShownAndATapOpensTheirBrands() throws Exception {
        assertEquals("Їжа | Одяг | Техніка", AppHost.texts(grid(R.id.category_grid_view)));
        // Uses the activity as the context, so this is the same preferences file
        // CategoriesFragment wrote through the activity.
        Context prefsContext = activity;
        String saved = prefsContext.getSharedPreferences("CATEGORIES_PREFERENCES", Context.MODE_PRIVATE).getString("categories", "");
        // The saved JSON must contain the second category's name, which shows the response was
        // stored.
        assertTrue(saved.contains("\"device_name\":\"Одяг\""));

        openCategory(1);
        // Tapping cell 1 stored that category's id, 2, under the key CategoriesFragment exposes.
        assertEquals(2, prefsContext.getSharedPreferences("CATEGORIES_PREFERENCES", Context.MODE_PRIVATE)
                .getInt(CategoriesFragment.getCategoryItemId(), 0));
        assertTrue(activity.getFragmentManager().findFragmentByTag(DappFragment.DAPP_FRAGMENT_TAG).isVisible());
    }

    @Test
    public void brandsOfTheCategoryOnlyAndTabsRefilter() throws Exception {
        GridView brands = openCategory(0);
        // Only the first category's two brands are shown, each as a name and a discount, although
        // the whole brand list was fetched with GET brands.
        assertEquals("Сільпо | 5% | Пекарня | 10%", AppHost.texts(brands));
        assertTrue(api.requests.contains("GET brands"));
        // The fetched brands are written to a file on external storage, which is why freshDevice
        // mounted it. The file holds a brand from another category, so it contains the whole list,
        // not the filtered one.
        String file = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "dapp/imagecache/brands").toPath()), "UTF-8");
        assertTrue(file.contains("Модний дім"));

        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.filters_container);
        // One tab per category. Clicking the third narrows the grid to its single brand, and only
        // the selected tab's text turns pink.
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        AppHost.idleUntil(() -> AppHost.texts(grid(R.id.gridview)).equals("Техносвіт | 3%"));
        int pink = activity.getResources().getColor(R.color.pink);
        assertEquals(pink, ((TextView) tabs.getChildAt(2).findViewById(R.id.category_text)).getCurrentTextColor());
        assertFalse(pink == ((TextView) tabs.getChildAt(0).findViewById(R.id.category_text)).getCurrentTextColor());
    }

    @Test
    public void aBrandTapShowsItsCardWithABarcodeAndBackShowsTheSameList() throws Exception {
        GridView brands = openCategory(0);
        // Taps the second brand, the one whose card is checked below.
        brands.performItemClick(brands.getChildAt(1), 1, 1);
        AppHost.idleUntil(() -> content() instanceof BarCodeFragment && content().isVisible());
        // startsWith leaves any text shown after the phone number out of the check.
        assertTrue(AppHost.texts(content().getView()).startsWith("Пекарня | 10% | BAKERY-0012 | Свіжий хліб щодня | +380442223344"));
        Bitmap barcode = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_barcode)).getDrawable()).getBitmap();
        assertNotNull(barcode);
        // Pixel (0, 100) is the left edge at mid-height of the 200-pixel-tall image, inside
        // ZXing's quiet zone, so it is white.
        assertEquals(Color.WHITE, barcode.getPixel(0, 100));
        // At least one bar along the middle row must be black, so a code was actually drawn.
        assertTrue(hasBlack(barcode));

        // The brand card was added on top of the list with a back-stack entry, so back pops it and
        // the same filtered list shows again.
        activity.onBackPressed();
        AppHost.idleUntil(() -> content() instanceof DappFragment);
        assertEquals("Сільпо | 5% | Пекарня | 10%", AppHost.texts(grid(R.id.gridview)));
    }

    private static boolean hasBlack(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, bitmap.getHeight() / 2) == Color.BLACK) {
                return true;
            }
        }
        return false;
    }

    private static BrandModel brand(int id, int category) {
        BrandModel brand = new BrandModel();
        brand.id = id;
        brand.category_id = category;
        return brand;
    }

    @Test
    public void theCategoryFilterKeepsOrderAndPositionsCountInTheWholeList() {
        // Brands 7 and 9 belong to category 1, and brand 8 to category 2.
        ArrayList<BrandModel> all = new ArrayList<BrandModel>(Arrays.asList(brand(7, 1), brand(8, 2), brand(9, 1)));
        BrandsListAdapter adapter = BrandsListAdapter.createBrandsListAdapter(all);
        // Filtering to category 1 keeps brands 7 and 9 in their original order, so item 1 is brand
        // 9.
        adapter.setCategory(1);
        assertEquals(2, adapter.getCount());
        assertEquals(9, ((BrandModel) adapter.getItem(1)).id);
        // getItemPosition answers with the index in the unfiltered list: brand 9 is third there,
        // index 2. Brand 10 is not in the list and gets 3, equal to the list's size.
        assertEquals(2, adapter.getItemPosition((BrandModel) adapter.getItem(1)));
        assertEquals(3, adapter.getItemPosition(brand(10, 1)));
        // Category 0 brings back all three brands.
        adapter.setCategory(0);
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void aBrandsBodyThatIsNotJsonFailsAndIsNotSaved() {
        // A one-element array, because the anonymous handler may write to it while captured locals
        // must stay effectively final.
        final String[] result = new String[1];
        AllBrandsRequest request = AllBrandsRequest.createAllBrandsRequest();
        request.actionHandler = new AllBrandsRequest.AllBrandsRequestActionHandler() {
            @Override
            public void onSuccessBrandsListRequest(AllBrandsRequest who, ArrayList<BrandModel> brands) {
                result[0] = "success";
            }

            @Override
            public void onFailedBrandsListRequest(AllBrandsRequest who, String content, int statusCode) {
                result[0] = content + " " + statusCode;
            }
        };
        // Called directly with status 200 and a body that is not JSON. Parsing fails, and the
        // request reports failure with the content "EXCEPTION!" and the status code.
        request.onSuccess(200, null, "Service Unavailable".getBytes());
        assertEquals("EXCEPTION! 200", result[0]);
        // No brands file is written when the body could not be parsed.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "dapp/imagecache/brands").exists());
    }
}
