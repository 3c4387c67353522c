package tv.welvovia.weatheraustralia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
