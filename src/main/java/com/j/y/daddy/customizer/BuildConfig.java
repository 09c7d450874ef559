package com.j.y.daddy.customizer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
