/*
 * Two review kinds, each carrying its matching DreamMode in apiMode.
 */
package app.review;

import app.dream.DreamMode;

public enum ReviewKind {
    MORNING(DreamMode.MORNING),
    DREAM(DreamMode.DREAM);

    public final DreamMode apiMode;

    ReviewKind(DreamMode apiMode) {
        this.apiMode = apiMode;
    }
}
