package com.torrezo.edu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
