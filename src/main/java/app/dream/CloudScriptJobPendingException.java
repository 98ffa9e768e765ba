/*
 * Checked exception raised when a cloud job is not finished yet; the reason is also kept in its
 * own field for callers.
 */
package app.dream;

import java.util.Objects;

public final class CloudScriptJobPendingException extends Exception {
    public final String reason;

    public CloudScriptJobPendingException(String type, String jobId, String reason) {
        this(type, jobId, reason, null);
    }

    public CloudScriptJobPendingException(String type, String jobId, String reason, Exception cause) {
        // With type dream_package, reason timeout and job id j1, the message reads
        // cloud_script_job_pending:dream_package:timeout:j1.
        super("cloud_script_job_pending:" + type + ":" + reason + ":" + Objects.requireNonNull(jobId), cause);
        this.reason = reason;
    }
}
