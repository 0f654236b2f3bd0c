package com.selnotor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
