package com.vt.launcher;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.vt.launcher";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 49;
    public static final String VERSION_NAME = "4.8.9";
    public static final String CHANGELOG_SHA256 = "d097ab1553277249d7d59ab7b90e4d099d9d9814160a7f143b9b3f889f61ae26";
    public static final String CORE_SHA256 = "4f8d6ddff10a76770f683dd00c8b9f7577231c6e8c407f817a79420a5ccb3aef";
}
