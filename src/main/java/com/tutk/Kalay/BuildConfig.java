package com.tutk.Kalay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.naveco.dvr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "naveco_dvr";
  public static final int VERSION_CODE = 2017061601;
  public static final String VERSION_NAME = "1.0.7";
  public static final boolean ENABLED = true;
}
