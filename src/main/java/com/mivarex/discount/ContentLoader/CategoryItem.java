/*
 * A plain holder that Gson fills from one element of the categories array, with no code of its
 * own.
 */
package com.mivarex.discount.ContentLoader;

/**
 * One category of GET categories, read through Gson; the field names are the JSON keys.
 */
public class CategoryItem {
    public int id;
    public String device_name;
    public String photo_hdpi;
    public String photo_xhdpi;
}
