package com.fenvafen.filemanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.youlinq.atv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "androidtv";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.0";
}
