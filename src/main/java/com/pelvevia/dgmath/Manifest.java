/*
 * Defines the app's JPush message permission name as a constant.
 */
package com.pelvevia.dgmath;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.pelvevia.dgmath.permission.JPUSH_MESSAGE";
  }
}
