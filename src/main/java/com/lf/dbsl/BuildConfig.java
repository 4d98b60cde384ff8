package com.lf.dbsl;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
