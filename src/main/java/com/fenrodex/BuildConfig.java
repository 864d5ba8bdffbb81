package com.fenrodex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
