/*
 * States a GenerationJob can be in; the mask constructor defaults to IDLE.
 */
package app.dream;

public enum JobStatus {
    IDLE,
    RUNNING,
    SUCCEEDED,
    FAILED
}
