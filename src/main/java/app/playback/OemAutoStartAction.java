/*
 * Value pairing a settings ComponentName with its display label, compared, hashed and printed by
 * both fields.
 */
package app.playback;

import android.content.ComponentName;

/**
 * Settings component to open for an OEM auto-start guide, with its label.
 */
public final class OemAutoStartAction {
    public final ComponentName componentName;
    public final String label;

    public OemAutoStartAction(ComponentName componentName, String label) {
        this.componentName = componentName;
        this.label = label;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OemAutoStartAction)) return false;
        OemAutoStartAction that = (OemAutoStartAction) o;
        // Both fields are dereferenced directly, so equals and hashCode need both to be non-null.
        // The constructor does not enforce this.
        return this.componentName.equals(that.componentName) && this.label.equals(that.label);
    }

    @Override
    public final int hashCode() {
        int result = this.componentName.hashCode();
        result = 31 * result + this.label.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "OemAutoStartAction(componentName=" + this.componentName + ", label=" + this.label + ")";
    }
}
