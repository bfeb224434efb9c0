package com.vt.launcher;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.vt.launcher";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 49;
    public static final String VERSION_NAME = "4.8.9";
    public static final String CHANGELOG_SHA256 = "e2ff094913b2139adb1951543afb8d1c452333b500993d544ccc3cbe91c7c7cb";
    public static final String CORE_SHA256 = "3c18b609491342439a4513c8e4b242f375ab52c5234a9bf52256bf823717ab5a";
}
