package com.zalrono;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
