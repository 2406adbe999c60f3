/*
 * Sorts by compareToIgnoreCase, so "apple" and "Apple" compare equal and keep their existing order
 * under a stable sort.
 */
package com.mivarex.discount.Fragments;

import com.mivarex.discount.ContentLoader.CouponModel;

import java.util.Comparator;

/**
 * Coupons by name, A to Z, ignoring case.
 */
public class CouponNameComparator implements Comparator<CouponModel> {
    @Override
    public int compare(CouponModel left, CouponModel right) {
        return left.name.compareToIgnoreCase(right.name);
    }
}
