/*
 * Immutable web topic description with id, label, category, source, search query and two flags. It
 * is built through a bit mask that picks defaults and is compared by value over all seven fields.
 */
package app.dream;

import androidx.activity.SharedSteps;

public final class WebTopic {
    public final String category;
    public final boolean defaultTopic;
    public final String id;
    public final String label;
    public final boolean needsLocation;
    public final String searchQuery;
    public final String source;

    /**
     * Bit 16 replaces searchQuery with an empty string, bit 32 sets defaultTopic false and bit 64
     * sets needsLocation false; other bits are ignored. Mask 48 gives an empty query, defaultTopic
     * false and needsLocation true, while mask 0 keeps the query with both flags true.
     */
    public WebTopic(String id, String label, String category, String source, String searchQuery, int defaultsMask) {
        searchQuery = (defaultsMask & 16) != 0 ? "" : searchQuery;
        boolean isDefault = (defaultsMask & 32) == 0;
        boolean locationNeeded = (defaultsMask & 64) == 0;
        this.id = id;
        this.label = label;
        this.category = category;
        this.source = source;
        this.searchQuery = searchQuery;
        this.defaultTopic = isDefault;
        this.needsLocation = locationNeeded;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof WebTopic) {
            WebTopic webTopic = (WebTopic) obj;
            if (this.id.equals(webTopic.id) && this.label.equals(webTopic.label) && this.category.equals(webTopic.category) && this.source.equals(webTopic.source) && this.searchQuery.equals(webTopic.searchQuery) && this.defaultTopic == webTopic.defaultTopic && this.needsLocation == webTopic.needsLocation) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the five strings and two flags in field order with multiplier 31, then adds the
        // hash of a constant false, matching the fixed llmEnhanceSearch=false in toString.
        return Boolean.hashCode(false) + SharedSteps.hashBoolean(SharedSteps.hashBoolean(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(this.id.hashCode() * 31, 31, this.label), 31, this.category), 31, this.source), 31, this.searchQuery), 31, this.defaultTopic), 31, this.needsLocation);
    }

    @Override
    public final String toString() {
        return "WebTopic(id=" + this.id + ", label=" + this.label + ", category=" + this.category + ", source=" + this.source + ", searchQuery=" + this.searchQuery + ", default=" + this.defaultTopic + ", needsLocation=" + this.needsLocation + ", llmEnhanceSearch=false)";
    }
}
