/*
 * Holds the app's custom permission names as string constants for code to reference.
 */
package com.mivarex.discount;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.mivarex.discount.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.mivarex.discount.permission.MAPS_RECEIVE";
  }
}
