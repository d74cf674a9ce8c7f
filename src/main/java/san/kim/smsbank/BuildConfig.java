package san.kim.smsbank;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
