/*
 * Immutable value holding a bedtime-script profile's id, display name and description, compared
 * and hashed over all three fields.
 */
package app.voice;

import org.jetbrains.annotations.NotNull;

/** 睡前脚本配置的 ID、名称与描述。 */
public final class ParamInfo {
    @NotNull public final String id;
    @NotNull public final String name;
    @NotNull public final String description;

    public ParamInfo(
        @NotNull String id,
        @NotNull String name,
        @NotNull String description
    ) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ParamInfo)) return false;
        ParamInfo other = (ParamInfo) o;
        // Profiles with the same id but different text are not equal, even though
        // DreamScriptCatalog matches on id alone.
        return id.equals(other.id)
            && name.equals(other.name)
            && description.equals(other.description);
    }

    /**
     * Folds id, name and description with the usual multiplier of 31, consistent with equals.
     */
    @Override public int hashCode() {
        int h = id.hashCode();
        h = 31 * h + name.hashCode();
        h = 31 * h + description.hashCode();
        return h;
    }

    /**
     * The label reads DreamScriptProfile rather than the class name.
     */
    @Override public String toString() {
        return "DreamScriptProfile(id=" + id +
            ", name=" + name + ", description=" + description + ")";
    }
}
