/*
 * Immutable value holding a title and a description; equality and hashing both use the two fields.
 */
package app.playback;

import util.Equality;

public final class ChoiceSheetItem {
    public final String title;
    public final String description;

    /**
     * The one-argument form stores an empty description, so it equals a two-argument item built
     * with the same title and an empty string.
     */
    public ChoiceSheetItem(String title) {
        this.title = title;
        this.description = "";
    }

    public ChoiceSheetItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChoiceSheetItem)) return false;
        ChoiceSheetItem that = (ChoiceSheetItem) other;
        if (!Equality.areEqual(this.title, that.title)) return false;
        if (!Equality.areEqual(this.description, that.description)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines title, then description, with multiplier 31: the same two fields that equals
        // compares.
        int result = this.title.hashCode();
        return result * 31 + this.description.hashCode();
    }

    @Override
    public final String toString() {
        return "ChoiceSheetItem(title=" + this.title + ", description=" + this.description + ')';
    }
}
