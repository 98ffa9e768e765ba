/*
 * Enumerates four route kinds: none, mainline, rescue and fallback.
 */
package app.dream;

public enum RouteKind {
    NONE,
    MAINLINE,
    RESCUE,
    FALLBACK;

    RouteKind() {
    }
}
