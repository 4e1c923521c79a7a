package com.elnenix.sskcloud.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
