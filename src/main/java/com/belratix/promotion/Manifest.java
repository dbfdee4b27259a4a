/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.belratix.promotion;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.misavik.restaurantstory.permission.C2D_MESSAGE";
  }
}
