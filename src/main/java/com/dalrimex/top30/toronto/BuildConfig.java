package com.dalrimex.top30.toronto;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
