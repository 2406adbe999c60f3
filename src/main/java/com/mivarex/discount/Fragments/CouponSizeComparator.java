/*
 * Orders coupons by the first run of digits in their discount text, larger first.
 */
package com.mivarex.discount.Fragments;

import com.mivarex.discount.ContentLoader.CouponModel;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Coupons by the number in their discount text, biggest discount first; a text without a number
 * counts as 0.
 */
public class CouponSizeComparator implements Comparator<CouponModel> {
    /**
     * Only the first run of digits counts: "10-20%" sorts as 10, and "2.5%" sorts as 2.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    @Override
    public int compare(CouponModel left, CouponModel right) {
        // The arguments are swapped to give descending order. For example, left "15%" and right
        // "5%" give Integer.compare(5, 15) = -1, so 15% comes first.
        return Integer.compare(discountSize(right), discountSize(left));
    }

    private static int discountSize(CouponModel coupon) {
        Matcher matcher = NUMBER.matcher(coupon.discount == null ? "" : coupon.discount);
        // A run of digits too large for int makes parseInt throw NumberFormatException out of
        // compare.
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }
}
