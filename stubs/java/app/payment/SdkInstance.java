// Stand-in for the Alipay SDK's dynamic-config singleton (not served here): only the members the app calls.
package app.payment;

public final class SdkInstance {
    private static final SdkInstance INSTANCE = new SdkInstance();

    /** Background statistics and cached lookups; off until the SDK is configured. */
    public boolean enabled;
    public boolean ready;

    public static SdkInstance getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
