// Stand-in for the Alipay SDK's dynamic-config singleton (not served here): only the members the app calls.
package app.payment;

public final class SdkInstance {
    private static final SdkInstance INSTANCE = new SdkInstance();

    /** Background statistics and cached lookups; off until the SDK is configured. */
    public boolean enabled;
    public boolean ready;
    private String config;

    public static SdkInstance getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Takes the cashier's dynamic config text as given. */
    public static void applyConfig(SdkInstance sdk, services.AppServices services, String config) {
        sdk.config = config;
    }

    /** The dynamic config last applied, as JSON (empty when none or not JSON). */
    public org.json.JSONObject buildConfig() {
        try {
            return new org.json.JSONObject(config == null ? "{}" : config);
        } catch (org.json.JSONException e) {
            return new org.json.JSONObject();
        }
    }
}
