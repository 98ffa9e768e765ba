/*
 * Layout choices for images; ModeOptionRef ties each one to its TextView.
 */
package app.review;

public enum ImageLayoutMode {
    AUTO,
    LONG_IMAGE,
    MULTI_IMAGE;

    ImageLayoutMode() { }
}
