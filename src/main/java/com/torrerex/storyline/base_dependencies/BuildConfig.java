package com.torrerex.storyline.base_dependencies;

/** Build facts of the base layer, read by its debug-only logging: a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
