package com.solterix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
