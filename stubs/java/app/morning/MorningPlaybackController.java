// Stand-in for the Alipay SDK's loaded-config holder (not served here): only the members the app calls.
package app.morning;

public final class MorningPlaybackController {
    /** The config text as loaded. */
    public final Object content;

    public MorningPlaybackController(Object content) {
        this.content = content;
    }
}
