package se.dravavia.tesapp;

/*
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "se.example.dm80app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dm80app";
  public static final int VERSION_CODE = 10000;
  public static final String VERSION_NAME = "1.0.0";
  public static final String TES_VERSION = "4.2.1";
  public static final String DM80_VERSION = "16.0";
  public static final boolean ALLOW_SCREENSHOTS = false;
  public static final boolean IS_RELEASE = true;
  public static final String GIT_HASH = "fc5526c35";
}
