/*
 * Holds one background-music preset as an immutable value: id, display name, description, an audio
 * source and a commerce binding. The catalogs search lists of these by getId. resolve hands the
 * binding to Resolver callers. Equality and hashing cover all five fields, so two entries differ
 * if any one field differs.
 */
package app.voice;

import commerce.CommerceContentBinding;
import commerce.Resolver;
import org.jetbrains.annotations.NotNull;

/** BGM 预设：名称、描述、音源与商业绑定。 */
public final class BgmEntry implements Resolver {
    @NotNull public final String id;
    @NotNull public final String name;
    @NotNull public final String description;

    @NotNull
    public final BgmTrack audioSource;

    @NotNull
    public final CommerceContentBinding commerceBinding;

    public BgmEntry(
        @NotNull String id,
        @NotNull String name,
        @NotNull String description,
        @NotNull BgmTrack audioSource,
        @NotNull CommerceContentBinding commerceBinding
    ) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.audioSource = audioSource;
        this.commerceBinding = commerceBinding;
    }

    @NotNull public final String getId() { return id; }

    @NotNull
    public final BgmTrack getAudioSource() { return audioSource; }

    @NotNull
    @Override
    public final CommerceContentBinding resolve() { return commerceBinding; }

    /**
     * Two entries are equal only when every field matches, including audio source and binding. An
     * entry with the same id but another track is therefore not equal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BgmEntry)) return false;
        BgmEntry other = (BgmEntry) o;
        return id.equals(other.id)
            && name.equals(other.name)
            && description.equals(other.description)
            && audioSource.equals(other.audioSource)
            && commerceBinding.equals(other.commerceBinding);
    }

    @Override public int hashCode() {
        int h = id.hashCode();
        h = 31 * h + name.hashCode();
        h = 31 * h + description.hashCode();
        h = 31 * h + audioSource.hashCode();
        h = 31 * h + commerceBinding.hashCode();
        return h;
    }

    /**
     * The text label reads BgmPreset rather than the class name, so anything reading logs should
     * expect that label.
     */
    @Override public String toString() {
        return "BgmPreset(id=" + id +
            ", name=" + name +
            ", description=" + description +
            ", audioSource=" + audioSource +
            ", commerceBinding=" + commerceBinding + ")";
    }

}
