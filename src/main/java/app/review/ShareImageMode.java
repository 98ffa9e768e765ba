/*
 * Picks whether a share poster is exported as one image or several.
 */
package app.review;

public enum ShareImageMode {
    SINGLE_IMAGE,
    MULTI_IMAGE
}
