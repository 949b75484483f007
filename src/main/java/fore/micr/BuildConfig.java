package fore.micr;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
