package com.bradelia.checkersv;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
