/*
 * Checks the messages tab of RootAcvitity: which request loads the messages, how read messages are
 * marked and counted in the badge, what happens when a screen is left while its sync is still
 * running, and how back presses lead to the exit question. launch waits for the location and the
 * three-cell categories grid. openMessages opens a brand list first and then the messages tab,
 * clearing the request log in between so the messages request is entry 0. The last test feeds a
 * reply straight into AllPushesRequest without any server.
 */
package com.mivarex.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.discount.ContentLoader.PushModel;
import com.mivarex.discount.Fragments.CategoriesFragment;
import com.mivarex.discount.Fragments.DappFragment;
import com.mivarex.discount.Fragments.PushContentFragment;
import com.mivarex.discount.Fragments.PushesFragment;
import com.mivarex.discount.Managers.AppLocationManager;
import com.mivarex.discount.Network.AllPushesRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import api.ApiStandIn;

/**
 * The messages, one message, back and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private ApiStandIn api;
    private RootAcvitity activity;

    @Before
    public void launch() throws Exception {
        api = AppHost.freshDevice();
        AppHost.locationFix(AppHost.KYIV_LAT, AppHost.KYIV_LON);
        activity = Robolectric.buildActivity(RootAcvitity.class).setup().get();
        // Three categories are what the data is expected to give, and several tests tap the first
        // of them.
        AppHost.idleUntil(() -> AppLocationManager.getInstance().userLocation != null && categories() != null
                && categories().getChildCount() == 3);
    }

    private GridView categories() {
        return (GridView) activity.findViewById(R.id.category_grid_view);
    }

    private ListView messages() {
        return (ListView) activity.findViewById(R.id.pushes_listview);
    }

    private Fragment content() {
        return activity.getFragmentManager().findFragmentById(R.id.root_content_layout);
    }

    private String badge() {
        TextView text = activity.badge;
        // Returning "hidden" for a badge that is not visible lets one string assertion cover both
        // the count and the hidden state.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "hidden";
    }

    /**
     * Opens a brand list, which saves the brands file, then the messages tab.
     */
    private void openMessages() throws Exception {
        categories().performItemClick(categories().getChildAt(0), 0, 0);
        // Waiting for a filled brand grid makes sure the brand list has loaded before the messages
        // tab opens, since the message rows are expected to show brand names.
        AppHost.idleUntil(() -> content() instanceof DappFragment && ((GridView) activity.findViewById(R.id.gridview)).getChildCount() > 0);
        // Clearing only after the brand list has loaded keeps its requests out of the log, so the
        // messages request is entry 0.
        api.requests.clear();
        activity.findViewById(R.id.root_button_pushes).performClick();
        AppHost.idleUntil(() -> messages() != null && messages().getChildCount() == 2);
    }

    @Test
    public void messagesNearTheUserNewestFirstWithBrandsAndUnreadBadge() throws Exception {
        openMessages();
        // Unlike the coupons request in CouponsTest, this one carries coordinates that differ from
        // the city entry's and a radius written as 300.0.
        assertEquals("POST messages/closest {lat=50.4501, lon=30.5234, radius=300.0}", api.requests.get(0));
        // Each row gives title, brand and text, and the newer message is expected first.
        assertEquals("Нова колекція | Модний дім | Зимова колекція вже в магазинах | "
                + "Тиждень свіжих овочів | Сільпо | Усі овочі -15% до неділі. Докладніше", AppHost.texts(messages()));
        assertEquals("2", badge());
        // The unread count is also stored under "count", the same key StartTest seeds to make the
        // badge show at start.
        assertEquals(2, activity.sharedPreferences().getInt("count", 0));
    }

    @Test
    public void aTappedMessageIsReadShownAndStaysReadAfterAReload() throws Exception {
        openMessages();
        // Row 1 is the second message. Opening it marks it read, so the badge falls from 2 to 1.
        messages().performItemClick(messages().getChildAt(1), 1, 1);
        // The wait also requires the image to be set, so the message has fully loaded before its
        // text and link are read.
        AppHost.idleUntil(() -> content() instanceof PushContentFragment && content().isVisible()
                && ((ImageView) activity.findViewById(R.id.push_content_image)).getDrawable() != null);
        assertEquals("1", badge());
        TextView text = (TextView) activity.findViewById(R.id.push_content_text);
        assertEquals("Тиждень свіжих овочів | Усі овочі -15% до неділі. Докладніше", AppHost.texts(content().getView()));
        // The link is expected as a URLSpan over the message text rather than as separate text,
        // which is why the rendered text above still ends in Докладніше.
        assertEquals("https://example.com/veg", ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());

        // Clearing here lets the wait below tell that going back reloaded the list from the server
        // rather than reusing the old rows.
        api.requests.clear();
        activity.onBackPressed();
        // A disabled messages tab button marks that tab as the current one.
        AppHost.idleUntil(() -> content() instanceof PushesFragment && !api.requests.isEmpty() && messages().getChildCount() == 2
                && !activity.findViewById(R.id.root_button_pushes).isEnabled());
        // The grey brand colour marks a read row. Only row 1, the one opened, is expected to carry
        // it after the reload.
        assertEquals(Color.parseColor("#ffa8a9aa"), ((TextView) messages().getChildAt(1).findViewById(R.id.element_push_brand)).getCurrentTextColor());
        assertFalse(Color.parseColor("#ffa8a9aa") == ((TextView) messages().getChildAt(0).findViewById(R.id.element_push_brand)).getCurrentTextColor());
        // The badge is still 1 after the reload, so the read state outlives the fresh list.
        assertEquals("1", badge());
    }

    @Test
    public void readFlagsFollowTheMessageIdWhereverItNowStands() throws Exception {
        // Message 202 was read when it stood second in an earlier list.
        activity.sharedPreferences().edit().putInt("PS", 2).putInt("P1", 202).commit();
        openMessages();
        // Message 202 now stands first and its row is grey, so the read state is expected to
        // follow the id and not the position stored with it.
        assertEquals(Color.parseColor("#ffa8a9aa"), ((TextView) messages().getChildAt(0).findViewById(R.id.element_push_brand)).getCurrentTextColor());
        // With one of the two messages read, the badge shows 1.
        assertEquals("1", badge());

        // The read message's row, recycled for the unread one, shows it unread again.
        View row = messages().getAdapter().getView(1, messages().getChildAt(0), messages());
        // The unread colour is pink for both the brand text and the left bar. A recycled read row
        // must have both reset rather than keep its grey.
        int pink = activity.getResources().getColor(R.color.pink);
        assertEquals(pink, ((TextView) row.findViewById(R.id.element_push_brand)).getCurrentTextColor());
        assertEquals(pink, ((ColorDrawable) row.findViewById(R.id.left).getBackground()).getColor());
    }

    /**
     * Brands, coupons and messages each sync behind a dialog. A screen left before the reply, as on
     * a rotation, closes its dialog, and the late reply no longer reaches its old view.
     */
    @Test
    public void aScreenLeftMidSyncClosesItsDialogAndIgnoresTheLateReply() throws Exception {
        // Each entry opens one screen that syncs behind a dialog. The array lists holds, at the
        // same index, the id of the list view that screen fills.
        Runnable[] opens = {() -> categories().performItemClick(categories().getChildAt(0), 0, 0),
                () -> activity.onCouponsSelected(), () -> activity.onPushesSelected()};
        int[] lists = {R.id.gridview, R.id.gridview, R.id.pushes_listview};
        for (int i = 0; i < opens.length; i++) {
            // The request count before opening is kept in a final local so the wait lambda below
            // can compare against it.
            final int served = api.requests.size();
            opens[i].run();
            // Running the pending transactions at once puts the new fragment's views in place, so
            // the list and the progress dialog can be caught before any reply arrives.
            activity.getFragmentManager().executePendingTransactions();
            AdapterView<?> list = (AdapterView<?>) activity.findViewById(lists[i]);
            Dialog sync = ShadowDialog.getLatestDialog();
            assertTrue(sync.isShowing());

            // Going back to the categories leaves the screen while its sync is still waiting.
            activity.onDappSelected();
            activity.getFragmentManager().executePendingTransactions();
            assertFalse(sync.isShowing());
            // The wait needs two more requests than before the open, plus the categories grid
            // back, so the left screen's request has reached the server.
            AppHost.idleUntil(() -> api.requests.size() >= served + 2 && categories() != null && categories().getChildCount() == 3);
            // A further 300 ms of wall-clock time gives a late reply the chance to reach the app.
            // The old list must still have no adapter afterwards.
            final long settled = System.currentTimeMillis() + 300;
            AppHost.idleUntil(() -> System.currentTimeMillis() > settled);
            assertEquals(null, list.getAdapter());
        }
    }

    @Test
    public void backGoesFromBrandsToCategoriesThenAsksOnceBeforeExit() throws Exception {
        categories().performItemClick(categories().getChildAt(0), 0, 0);
        AppHost.idleUntil(() -> content() instanceof DappFragment);
        activity.onBackPressed();
        AppHost.idleUntil(() -> content() instanceof CategoriesFragment);
        // Either no dialog has been shown or the latest one is closed, so going back from brands
        // asks nothing.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty() || !ShadowDialog.getLatestDialog().isShowing());

        activity.onBackPressed();
        // The second press comes while the exit question is showing. The count below skips
        // progress dialogs and expects this press to open no second question.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
        assertEquals("Вийти з програми?", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // The negative button only closes the question, and the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleUntil(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // A later back press builds a new dialog instead of reopening the dismissed one, and its
        // positive button finishes the activity.
        assertTrue(second != dialog && second.isShowing());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> activity.isFinishing());
    }

    @Test
    public void oneMalformedMessageFailsTheWholeList() {
        final String[] result = new String[1];
        AllPushesRequest request = AllPushesRequest.createAllPushesRequest();
        request.actionHandler = new AllPushesRequest.AllPushesRequestActionHandler() {
            @Override
            public void onSuccessPushesListRequest(AllPushesRequest who, ArrayList<PushModel> pushes) {
                result[0] = "success";
            }

            @Override
            public void onFailedPushesListRequest(AllPushesRequest who, String content, int statusCode) {
                result[0] = content + " " + statusCode;
            }
        };
        // The first item is complete but the second has no id. The whole reply is expected to fail
        // with "EXCEPTION!" and status 200, rather than give a list of the valid item.
        request.onSuccess(200, null, "[{\"id\":1,\"name\":\"a\"},{\"name\":\"no id\"}]".getBytes());
        assertEquals("EXCEPTION! 200", result[0]);
    }
}
