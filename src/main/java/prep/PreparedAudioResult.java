package prep;

import java.util.List;

/** Whether prepared audio may play, why not, and what was accepted with a warning. */
public final class PreparedAudioResult {
    public final boolean ok;
    public final String reason;
    public final List warnings;

    public PreparedAudioResult(boolean ok, String reason, List warnings) {
        this.ok = ok;
        this.reason = reason;
        this.warnings = warnings;
    }
}
