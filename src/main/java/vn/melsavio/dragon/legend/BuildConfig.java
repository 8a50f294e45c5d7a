package vn.melsavio.dragon.legend;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
