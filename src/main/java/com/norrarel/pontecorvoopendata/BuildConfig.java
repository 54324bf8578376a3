package com.norrarel.pontecorvoopendata;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
