package galvorix.lockscreenapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
