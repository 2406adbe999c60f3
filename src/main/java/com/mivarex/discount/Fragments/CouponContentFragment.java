/*
 * Shows one coupon from the CouponModel that applyModel supplied before the view was created;
 * onCreateView reads it straight into the layout. Back returns to the coupon list through the
 * activity. The use button hands the same model to the activity to open its barcode card.
 */
package com.mivarex.discount.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.discount.ContentLoader.CouponModel;
import com.mivarex.discount.ImageLoaderWithCache.ImageLoader;
import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One coupon in detail; its use button opens the coupon's barcode card.
 */
public class CouponContentFragment extends Fragment {
    private CouponModel couponModel;

    public static CouponContentFragment newInstance() {
        return new CouponContentFragment();
    }

    /**
     * Keeps the reference without copying it. A null model makes onCreateView throw when it reads
     * couponModel.image.
     */
    public void applyModel(CouponModel model) {
        couponModel = model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_content, container, false);
        // active_to is in seconds and Date takes milliseconds, hence the multiplication by 1000L,
        // done in long so it cannot overflow int. For example, 86400 becomes 86400000 ms, one day
        // after the epoch. The date is formatted in the device's default time zone.
        new ImageLoader(getActivity()).DisplayImage(couponModel.image, (ImageView) rootView.findViewById(R.id.push_content_image));
        ((TextView) rootView.findViewById(R.id.push_content_title)).setText(couponModel.name);
        ((TextView) rootView.findViewById(R.id.text_discount)).setText(couponModel.discount);
        ((TextView) rootView.findViewById(R.id.push_content_text)).setText(couponModel.description);
        ((TextView) rootView.findViewById(R.id.push_content_date)).setText(
                "Діє до " + new SimpleDateFormat("dd.MM.yyyy").format(new Date(couponModel.active_to * 1000L)));
        rootView.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackAction();
            }
        });
        rootView.findViewById(R.id.coupon_use_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This fragment passes only the model; the activity decides how the barcode card
                // is shown.
                RootAcvitity.rootAcvitityInstance.showBarCodeContent(couponModel);
            }
        });
        return rootView;
    }

    /**
     * Leaves the detail by asking the activity to switch to coupons; nothing is popped from the
     * back stack here.
     */
    public void onBackAction() {
        RootAcvitity.rootAcvitityInstance.onCouponsSelected();
    }
}
