/*
 * Lists the values DreamSessionState.status holds; the constructor rejects null.
 */
package app.dream.session;

public enum DreamSessionStatus {
    CREATED,
    PREPARING,
    READY,
    PLAYING,
    PLAYED,
    FAILED,
    EXPIRED
}
