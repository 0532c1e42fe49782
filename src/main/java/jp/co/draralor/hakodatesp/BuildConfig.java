package jp.co.draralor.hakodatesp;

/* Generated class */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
