/*
 * Four order-list tab values; declaration order fixes each one's ordinal.
 */
package app.playback;

public enum OrderTab {
    ALL,
    PROCESSING,
    COMPLETED,
    AFTER_SALES
}
