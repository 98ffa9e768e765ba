/*
 * Bundles the ids that the preferences repository accepts for each kind of preference: voices,
 * background music and script profiles for morning and dream playback, plus morning script styles
 * and topics. The repository builds one instance in its static initializer from the voice, music
 * and script catalogs. It then checks each incoming id for membership before applying it. Equality
 * and hashing compare all seven sets by content.
 */
package account.preferences;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AccountPreferencesCatalogIds {
    public final LinkedHashSet dreamBgms;
    public final LinkedHashSet dreamScriptProfiles;
    public final LinkedHashSet dreamVoices;
    public final LinkedHashSet morningBgms;
    /**
     * Declared as plain Set because the repository fills styles and topics from fixed literal
     * lists through SetUtils.setOf.
     */
    public final Set morningScriptStyles;
    public final Set morningTopics;
    public final LinkedHashSet morningVoices;

    /**
     * Arguments come in morning-then-dream order, which differs from the field declaration order:
     * morning voices, bgms, styles and topics, then dream voices, bgms and script profiles. The
     * given set references are stored as they are.
     */
    public AccountPreferencesCatalogIds(LinkedHashSet set, LinkedHashSet set2, Set set3, Set set4, LinkedHashSet set5, LinkedHashSet set6, LinkedHashSet set7) {
        this.morningVoices = set;
        this.morningBgms = set2;
        this.morningScriptStyles = set3;
        this.morningTopics = set4;
        this.dreamVoices = set5;
        this.dreamBgms = set6;
        this.dreamScriptProfiles = set7;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountPreferencesCatalogIds)) {
            return false;
        }
        AccountPreferencesCatalogIds accountPreferencesCatalogIds = (AccountPreferencesCatalogIds) obj;
        // Set equality is by content, so two instances built from the same catalogs compare equal
        // whatever their iteration order.
        return this.morningVoices.equals(accountPreferencesCatalogIds.morningVoices) && this.morningBgms.equals(accountPreferencesCatalogIds.morningBgms) && this.morningScriptStyles.equals(accountPreferencesCatalogIds.morningScriptStyles) && this.morningTopics.equals(accountPreferencesCatalogIds.morningTopics) && this.dreamVoices.equals(accountPreferencesCatalogIds.dreamVoices) && this.dreamBgms.equals(accountPreferencesCatalogIds.dreamBgms) && this.dreamScriptProfiles.equals(accountPreferencesCatalogIds.dreamScriptProfiles);
    }

    public int hashCode() {
        // Folds the seven set hashes in constructor order, starting from morningVoices. It
        // multiplies by 31 before each addition.
        return this.dreamScriptProfiles.hashCode() + ((this.dreamBgms.hashCode() + ((this.dreamVoices.hashCode() + ((this.morningTopics.hashCode() + ((this.morningScriptStyles.hashCode() + ((this.morningBgms.hashCode() + (this.morningVoices.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public String toString() {
        return "AccountPreferencesCatalogIds(morningVoices=" + this.morningVoices + ", morningBgms=" + this.morningBgms + ", morningScriptStyles=" + this.morningScriptStyles + ", morningTopics=" + this.morningTopics + ", dreamVoices=" + this.dreamVoices + ", dreamBgms=" + this.dreamBgms + ", dreamScriptProfiles=" + this.dreamScriptProfiles + ")";
    }
}
