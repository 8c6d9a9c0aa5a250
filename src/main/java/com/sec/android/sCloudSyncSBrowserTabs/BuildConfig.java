package com.sec.android.sCloudSyncSBrowserTabs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
