package com.example.avioctrldefine;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.avioctrldefine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v2_1_3";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
