/*
 * Shows a brand or coupon card. applyData copies the displayed values into fields, onCreateView
 * fills the layout from those fields and renders the barcode with ZXing, and the back button
 * leaves the card in one of two ways chosen by bCoupon. applyData must run before the view is
 * created. For a coupon card, ownerFragment must be set beforehand, because back puts that
 * fragment in the content area.
 */
package com.mivarex.discount.Fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.mivarex.discount.ImageLoaderWithCache.ImageLoader;
import com.mivarex.discount.R;

/**
 * The card of a brand or a coupon with its barcode. A brand card lies over the brand list with a
 * back-stack entry; a coupon card replaces the content, so back shows ownerFragment again. Only
 * the values the card shows are kept.
 */
public class BarCodeFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned from outside and read only when bCoupon is true.
     */
    public Fragment ownerFragment = null;

    private boolean bCoupon;
    private String name;
    private String barcode;
    private String discount;
    private String codeType;
    private String description;
    private String phone;
    private String photo;

    public static BarCodeFragment newInstance() {
        return new BarCodeFragment();
    }

    /**
     * Must run before onCreateView, which reads nothing but the fields set here.
     */
    public void applyData(boolean bCoupon, int clickPos, String name, String barcode, String discount,
                          String image, String codeType, String logo, String description, String phone,
                          String photo) {
        this.bCoupon = bCoupon;
        this.name = name;
        this.barcode = barcode;
        this.discount = discount;
        this.codeType = codeType;
        this.description = description;
        this.phone = phone;
        this.photo = photo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bar_code, container, false);
        rootView.findViewById(R.id.button_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.text_content_title)).setText(name);
        ((TextView) rootView.findViewById(R.id.text_content_discount)).setText(discount);
        ((TextView) rootView.findViewById(R.id.text_code)).setText(barcode);
        ((TextView) rootView.findViewById(R.id.textCompany)).setText(description);
        ((TextView) rootView.findViewById(R.id.textTel)).setText(phone);
        // DisplayImage returns at once for a null or empty photo, leaving the company image as
        // laid out. When drawBarcode fails, the barcode view below gets a null bitmap and shows
        // nothing.
        new ImageLoader(getActivity()).DisplayImage(photo, (ImageView) rootView.findViewById(R.id.imgCompany));
        ((ImageView) rootView.findViewById(R.id.image_barcode)).setImageBitmap(drawBarcode(barcode, codeType));
        return rootView;
    }

    /**
     * Draws the code in the ZXing format named by codeType (EAN_13, CODE_128, ...); null when the
     * code can't be drawn in it.
     */
    static Bitmap drawBarcode(String code, String codeType) {
        try {
            // BarcodeFormat.valueOf throws for a null or unknown type name, and encode throws for
            // content the format rejects. Both land in the catch below. The 600×200 request is a
            // minimum that the writer may exceed, so the real size is read back from the matrix.
            BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.valueOf(codeType), 600, 200);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Pixels are stored row by row: (x, y) sits at y * width + x, which matches setPixels
            // with stride width. For example, in a 600-wide matrix, (5, 2) is index 1205.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 stores Color.BLACK and Color.WHITE exactly, so pixels read back compare
            // equal to those constants.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            Log.e("BarCodeFragment", "Can't draw " + code + " as " + codeType, e);
            return null;
        }
    }

    /**
     * Back: a brand card is popped off the brand list, a coupon card gives way to its owner.
     */
    @Override
    public void onClick(View view) {
        // Relies on ownerFragment having been set. The coupon card is swapped out explicitly
        // rather than popped.
        if (bCoupon) {
            getFragmentManager().beginTransaction().replace(R.id.root_content_layout, ownerFragment).commit();
        } else {
            // popBackStack is asynchronous: the card is removed when the fragment manager next
            // runs its pending transactions, not inside this click.
            getFragmentManager().popBackStack();
        }
    }
}
