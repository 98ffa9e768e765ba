/*
 * Value type describing one voice preset through six public final fields: id, display name,
 * description, preview audio source, default topic hint and commerce binding. It serves the
 * binding through Resolver.resolve, and equals, hashCode and toString each cover all six fields.
 */
package app.voice;

import androidx.activity.SharedSteps;

import commerce.CommerceContentBinding;
import commerce.Resolver;

public final class VoicePreset implements Resolver {
    public final String id;
    public final String name;
    public final String description;
    /**
     * Filled from the constructor's audioResource argument; the catalog passes a RawResource or a
     * CacheEntry here.
     */
    public final BgmTrack previewSource;
    public final String defaultTopicHint;
    public final CommerceContentBinding commerceBinding;

    public VoicePreset(String id, String name, String description, BgmTrack audioResource, String defaultTopicHint, CommerceContentBinding binding) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.previewSource = audioResource;
        this.defaultTopicHint = defaultTopicHint;
        this.commerceBinding = binding;
    }

    @Override
    public final CommerceContentBinding resolve() {
        return this.commerceBinding;
    }

    /**
     * Every field of this instance must be non-null, because each comparison calls equals on this
     * object's field; the fields of obj may be null.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VoicePreset)) {
            return false;
        }
        VoicePreset voicePreset = (VoicePreset) obj;
        return this.id.equals(voicePreset.id) && this.name.equals(voicePreset.name) && this.description.equals(voicePreset.description) && this.previewSource.equals(voicePreset.previewSource) && this.defaultTopicHint.equals(voicePreset.defaultTopicHint) && this.commerceBinding.equals(voicePreset.commerceBinding);
    }

    public final int hashCode() {
        // Folds the same six fields that equals compares, in order, each step multiplied by 31
        // through SharedSteps.hashObject, so a null field here throws as well.
        return this.commerceBinding.hashCode() + SharedSteps.hashObject((this.previewSource.hashCode() + SharedSteps.hashObject(SharedSteps.hashObject(this.id.hashCode() * 31, 31, this.name), 31, this.description)) * 31, 31, this.defaultTopicHint);
    }

    public final String toString() {
        return "VoicePreset(id=" + this.id + ", name=" + this.name + ", description=" + this.description + ", previewSource=" + this.previewSource + ", defaultTopicHint=" + this.defaultTopicHint + ", commerceBinding=" + this.commerceBinding + ")";
    }
}
