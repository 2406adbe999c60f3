/*
 * Lists push messages fetched from the server, keeps each one's read state in SharedPreferences,
 * and keeps an unread count in sync with the root activity. Each attach shows a blocking progress
 * dialog and starts an AllPushesRequest with the user's location or fixed coordinates. On success
 * the list is cached statically and reversed, read flags are re-applied from prefs by id, the
 * unread count is recomputed, and the adapter is set. Tapping an item marks it read, saves the
 * flags and the count, and asks the root activity to show its content. Read state is stored per
 * list position: "PS" holds the list size and "P"+index holds the id of a read item.
 */
package com.mivarex.discount.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crittercism.app.Crittercism;
import com.mivarex.discount.Adapters.PushesListAdapter;
import com.mivarex.discount.ContentLoader.PushModel;
import com.mivarex.discount.Managers.AppLocationManager;
import com.mivarex.discount.Network.AllPushesRequest;
import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;

import java.util.ArrayList;
import java.util.Collections;

public class PushesFragment extends Fragment implements AdapterView.OnItemClickListener, AllPushesRequest.AllPushesRequestActionHandler {
    /**
     * Static, so the last fetched list outlives the fragment and a new view can show it before the
     * request returns. It stays null until the first successful response, and onItemClick,
     * markPushAsRead, savePushesContentToPrefs and computePushesAvailableCount all assume it is
     * set.
     */
    private static ArrayList<PushModel> cachedPushesList = null;

    private OnFragmentInteractionListener mListener;
    ListView contentListView;



    public static PushesFragment newInstance() {
        PushesFragment fragment = new PushesFragment();
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PushesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Crittercism.initialize(getActivity(), "YOUR_CRITTERCISM_APP_ID");
        } catch (NoClassDefFoundError e) {

        }

        View rootView = inflater.inflate(R.layout.fragment_pushes, container, false);
        contentListView = (ListView) rootView.findViewById(R.id.pushes_listview);
        contentListView.setOnItemClickListener(this);

        // Reuses the list from an earlier fetch, so rows appear before the new request answers.
        if( cachedPushesList != null ) {
            contentListView.setAdapter(PushesListAdapter.createPushesListAdapter(cachedPushesList));
        }
        // Reads the stored unread count. Before any count has been stored this is 0, the getInt
        // default.
        RootAcvitity.rootAcvitityInstance.setCountOfPushes(getCountOfPushes(RootAcvitity.rootAcvitityInstance));
        return rootView;

    }

    ProgressDialog activityDialog = null;
    /**
     * Created anew on each attach. Its actionHandler is cleared in onDetach, which therefore
     * assumes onAttach has already run.
     */
    AllPushesRequest request;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Every attach shows a dialog the user cannot cancel and starts a new request. The success
        // or failure callback dismisses it, or onDetach does.
        activityDialog = new ProgressDialog(activity);
        activityDialog.setMessage("Sync...");
        activityDialog.setCancelable(false);
        activityDialog.show();

        request = AllPushesRequest.createAllPushesRequest();
        request.actionHandler = this;


        // Both branches pass 0 and "" as the first two arguments. Only the coordinates and the
        // last argument differ: fixed values when no user location is known, the user's lat/lon
        // otherwise.
        AppLocationManager.LocationDesc locDesc = AppLocationManager.getInstance().userLocation;
        if( locDesc == null ) {
            request.launchRequest(new AppLocationManager.LocationDesc(0, "", "49.256333239", "31.311035156", "700"));
        }
        else {
            request.launchRequest(new AppLocationManager.LocationDesc(0, "", locDesc.lat, locDesc.lon, "300.0"));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        request.actionHandler = null;
        activityDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into the cached list because the adapter was built from that
        // same list, in the same order.
        PushModel push = cachedPushesList.get(position);
        push.bIsRead = true;

        // The order matters. Flags are saved first. computePushesAvailableCount then recounts and
        // stores "count", which getCountOfPushes reads back for the root activity. The fresh
        // availablePushesCount is then passed to the content screen.
        savePushesContentToPrefs();
        computePushesAvailableCount();
        RootAcvitity.rootAcvitityInstance.setCountOfPushes(getCountOfPushes(RootAcvitity.rootAcvitityInstance));

        RootAcvitity.rootAcvitityInstance.showPushContent(push, availablePushesCount);
    }

    /**
     * Sets bIsRead on every entry with a matching id. An unknown id changes nothing. Nothing is
     * persisted here.
     */
    public void markPushAsRead(int id) {
        for( int index = 0; index < cachedPushesList.size(); ++index ) {
            PushModel push = cachedPushesList.get(index);
            if( push.id == id ) {
                push.bIsRead = true;
            }
        }
    }

    /**
     * Writes the list size under "PS", and the id of each read item under "P"+index. Example: with
     * 3 items where 0 and 2 are read, this writes PS=3, P0=id0 and P2=id2. Keys for unread
     * positions are not touched, so any earlier value under them stays in prefs.
     */
    public void savePushesContentToPrefs() {
        SharedPreferences prefs = RootAcvitity.rootAcvitityInstance.sharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("PS", cachedPushesList.size());

        for( int index = 0; index < cachedPushesList.size(); ++index ) {
            PushModel push = cachedPushesList.get(index);
            if( push.bIsRead ) {
                editor.putInt("P" + index, push.id);
            }
        }

        editor.commit();
    }

    /**
     * Holds the unread count from the last computePushesAvailableCount call. It is 0 until that
     * first runs.
     */
    public int availablePushesCount = 0;
    public void computePushesAvailableCount() {
        availablePushesCount = 0;
        // Counts items whose bIsRead is false. For example, 5 items with 2 read gives 3.
        for( int index = 0; index < cachedPushesList.size(); ++index ) {
            PushModel push = cachedPushesList.get(index);
            if( !push.bIsRead ) {
                ++availablePushesCount;
            }
        }
        // The unread count is stored under "count", which getCountOfPushes reads back.
        storeCountOfPushes(availablePushesCount);
    }

    /**
     * Restores read flags by id rather than by position, so a reordered list still matches. Ids no
     * longer in the list are ignored. -999 marks a position with no stored id.
     */
    public void updatePushesContentFromPrefs() {
        SharedPreferences prefs = RootAcvitity.rootAcvitityInstance.sharedPreferences();

        int count = prefs.getInt("PS", 0);
        for( int index = 0; index < count; ++index ) {
            int pushId = prefs.getInt("P" + index, -999);
            if( pushId != -999 ) {
                markPushAsRead(pushId);
            }
        }
    }

    public static int countPushes = 0;
    @Override
    public void onSuccessPushesListRequest(AllPushesRequest who, ArrayList<PushModel> pushesList) {
        Log.d("onSuccessPushesRequest", "ok");

        // The response list is cached and reversed in place, so the adapter shows it in reverse
        // order of arrival. Read flags are restored after the reversal, which is fine because they
        // match by id.
        cachedPushesList = pushesList;
        Collections.reverse(cachedPushesList);

        updatePushesContentFromPrefs();
        computePushesAvailableCount();
        // Sets the root activity's count from the freshly computed value rather than reading it
        // back from prefs.
        RootAcvitity.rootAcvitityInstance.setCountOfPushes(availablePushesCount);

        // Assumes onCreateView has already run, since contentListView is only set there.
        contentListView.setAdapter(PushesListAdapter.createPushesListAdapter(cachedPushesList));
        activityDialog.dismiss();
    }

    @Override
    public void onFailedPushesListRequest(AllPushesRequest who, String content, int errorCode) {
        Log.d("onFailedPushesRequest", "noTok");
        // On failure the cached list and any existing adapter are left as they are. Only the
        // dialog is closed.
        activityDialog.dismiss();
    }

    /**
     * Writes the unread count under "count", the same key getCountOfPushes reads.
     */
    public void storeCountOfPushes(int count) {
        SharedPreferences prefs = RootAcvitity.rootAcvitityInstance.sharedPreferences();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("count", count);
        editor.commit();
    }

    /**
     * Returns the last stored unread count, or 0 if none has been stored.
     */
    private int getCountOfPushes(Context context) {
        SharedPreferences prefs = RootAcvitity.rootAcvitityInstance.sharedPreferences();
        return prefs.getInt("count", 0);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
