/*
 * Receives cancellation queries plus named event and failure reports from generation steps.
 */
package app.dream;

public interface EventSink {
    boolean isCancelled();

    void recordEvent(String event, String detail);

    void recordFailure(String event, String detail);
}
