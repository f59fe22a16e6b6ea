package com.rentatra.chinesechecker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rentatra.chinesechecker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google_play_zh";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "2.9.1";
}
