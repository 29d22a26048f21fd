package org.apache.weex;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "org.apache.weex";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.28.0.1";
  public static final boolean ENABLE_TRACE = true;
  public static final String JSInterpolatorName = "jsc";
  public static final String buildJavascriptFrameworkVersion = "null";
  public static final String buildVersion = "0.28.0.1";
}
