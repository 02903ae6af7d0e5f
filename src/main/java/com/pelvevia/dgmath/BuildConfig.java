package com.pelvevia.dgmath;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
