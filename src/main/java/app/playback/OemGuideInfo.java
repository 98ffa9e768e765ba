/*
 * Value grouping a guide's title, its list of steps and the settings action to open, compared,
 * hashed and printed by all three.
 */
package app.playback;

import java.util.List;

import app.runtime.Checks;

/**
 * Title, step list and settings action of an OEM guide.
 */
public final class OemGuideInfo {
    public final String title;
    public final List steps;
    public final OemAutoStartAction settingsAction;

    public OemGuideInfo(String title, List steps, OemAutoStartAction settingsAction) {
        // Only settingsAction is null-checked. title and steps are dereferenced in equals and
        // hashCode, so they must be non-null as well.
        settingsAction.getClass();
        this.title = title;
        this.steps = steps;
        this.settingsAction = settingsAction;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OemGuideInfo)) return false;
        OemGuideInfo that = (OemGuideInfo) o;
        // steps compares with List.equals, so order matters and elements must match pair by pair.
        return this.title.equals(that.title) && this.steps.equals(that.steps) && Checks.areEqual(this.settingsAction, that.settingsAction);
    }

    @Override
    public final int hashCode() {
        int result = this.title.hashCode();
        result = 31 * result + this.steps.hashCode();
        result = 31 * result + this.settingsAction.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "OemGuideInfo(title=" + this.title + ", steps=" + this.steps + ", settingsAction=" + this.settingsAction + ")";
    }
}
