package cn.melrevio.enterprise;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
