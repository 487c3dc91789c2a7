package com.nhn.pwe.android.mail.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static boolean DIAGNOSTIC_LOG_ENABLED = false;
  public final static String APPLICATION_ID = "com.nhn.works.android.mail";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "works";
  public final static int VERSION_CODE = 2011700;
  public final static String VERSION_NAME = "2.1.17";
}
