package com.quanovex.mafia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
