package app.playback;

/**
 * Login modes offered by the login screen.
 */
public enum LoginMethod {
    /**
     * LoginClickListener's toggle switches between exactly these two values.
     */
    OTP,
    INVITE;

    LoginMethod() {
    }
}
