/*
 * Shows one push message: its title, an HTML body with clickable links, an optional image, and a
 * back button that returns to the pushes list through the root activity. The model must be
 * supplied through applyModel or the public pushModel field before the view is created, because
 * onCreateView reads it without a null check. Images are fetched by an ImageLoader built in
 * onCreate from the root activity's application context.
 */
package com.mivarex.discount.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.mivarex.discount.ContentLoader.PushModel;
import com.mivarex.discount.ImageDownloaderTask;
import com.mivarex.discount.ImageLoaderWithCache.ImageLoader;
import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;

public class PushContentFragment extends Fragment implements View.OnClickListener {
    public PushModel pushModel;
    public ImageLoader imageLoader;

    private TextView titleText = null;
    private TextView contentText = null;
    private ImageView contentImage = null;
    private ImageDownloaderTask task = null;

    public static PushContentFragment newInstance() {
        PushContentFragment fragment = new PushContentFragment();
        return fragment;
    }

    public PushContentFragment() {
    }

    /**
     * Cancels any image task still running, then swaps the model. The new model is only read when
     * the view is next created.
     */
    public void applyModel(PushModel push) {
        if (task != null) {
            task.cancel(true);
        }

        pushModel = push;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs RootAcvitity.rootAcvitityInstance to be set before this fragment is created.
        imageLoader = new ImageLoader(RootAcvitity.rootAcvitityInstance.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the crash reporting class cannot be loaded, the NoClassDefFoundError is swallowed so
        // the view is still built.
        try {
            Crittercism.initialize(getActivity(), "YOUR_CRITTERCISM_APP_ID");
        } catch (NoClassDefFoundError e) {

        }


        View fragmentView = inflater.inflate(R.layout.fragment_push_content_new, container, false);

        titleText = (TextView) fragmentView.findViewById(R.id.push_content_title);
        contentText = (TextView) fragmentView.findViewById(R.id.push_content_text);
        // Without LinkMovementMethod, links in the HTML produced by Html.fromHtml would show but
        // could not be tapped.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        contentImage = (ImageView)fragmentView.findViewById(R.id.push_content_image);

        ImageButton btnBack = (ImageButton) fragmentView.findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);

        titleText.setText(pushModel.name);
        contentText.setText(Html.fromHtml(pushModel.description));

        // A null or empty image URL clears the image view instead of calling the loader.
        if( pushModel.image != null && pushModel.image.length() != 0 ) {
            imageLoader.DisplayImage(pushModel.image, contentImage);
        }
        else {
            contentImage.setImageBitmap(null);
        }
        // Writes back the count the root activity reads for itself. The unread count is
        // recalculated in PushesFragment when an item is opened, not here.
        RootAcvitity.rootAcvitityInstance.setCountOfPushes(RootAcvitity.rootAcvitityInstance.getCountOfPushes(RootAcvitity.rootAcvitityInstance));


        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if( task != null ) {
            task.cancel(true);
        }
    }

    /**
     * Marks this fragment as the active one on the root activity before asking it to switch to the
     * pushes list.
     */
    public void onClick(View v) {
        RootAcvitity.rootAcvitityInstance.activeFragment = this;
        RootAcvitity.rootAcvitityInstance.onPushesSelected();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
