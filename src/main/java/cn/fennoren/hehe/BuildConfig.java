package cn.fennoren.hehe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
