/*
 * Stages of a morning job; READY, FAILED and SUPERSEDED count as finished.
 */
package app.dream;

public enum MorningJobState {
    SCHEDULED,
    COLLECTING,
    SCRIPT,
    VOICE,
    MIXING,
    READY,
    FAILED,
    SUPERSEDED
}
