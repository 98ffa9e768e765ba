// Stand-in for the Alipay SDK's device-id helper class (not served here): only the members the app calls.
package device;

public final class CloudConfig {
    public static int initState;

    /** An id is invalid when missing or blank. */
    public static boolean isInvalid(String id) {
        return id == null || id.trim().isEmpty();
    }
}
