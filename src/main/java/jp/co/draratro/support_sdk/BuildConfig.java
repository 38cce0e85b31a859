package jp.co.draratro.support_sdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
