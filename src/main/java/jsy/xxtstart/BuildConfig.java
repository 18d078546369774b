package jsy.xxtstart;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
