/*
 * Immutable snapshot of account preferences: a schema version plus morning and dream settings.
 * normalize returns a new copy with every string id trimmed and blank morning topics removed. The
 * repository runs it on documents it builds from storage and on incoming ones, so lookups and
 * comparisons see trimmed values. Durations and the schema version pass through unchanged; there
 * is no range check here.
 */
package account.preferences;

import app.text.StringUtils;
import app.chunking.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;

/** 账户偏好文档。 */
public final class AccountPreferencesDocument {
    public final int schemaVersion;
    public final MorningPreferences morning;
    public final DreamPreferences dream;

    public AccountPreferencesDocument(int schemaVersion, MorningPreferences morning, DreamPreferences dream) {
        this.schemaVersion = schemaVersion;
        this.morning = morning;
        this.dream = dream;
    }

    /** 去除各字段首尾空白，并丢弃空话题。 */
    public AccountPreferencesDocument normalize() {
        // Presized to the topic count. For example, three topics give capacity 3.
        ArrayList mapped = new ArrayList(ListUtils.collectionSizeOrDefault(this.morning.topics));
        Iterator it = this.morning.topics.iterator();
        while (it.hasNext()) {
            // The first pass trims every topic, keeping order and duplicates.
            mapped.add(StringUtils.trim((String) it.next()).toString());
        }
        ArrayList filtered = new ArrayList();
        Iterator iterator = mapped.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (((String) element).length() > 0) filtered.add(element);
        }
        // Builds new morning and dream sections instead of changing the existing ones. The
        // filtered topics are handed over through ListUtils.unmodifiable.
        return new AccountPreferencesDocument(
                this.schemaVersion,
                new MorningPreferences(
                        StringUtils.trim(this.morning.voiceId).toString(),
                        StringUtils.trim(this.morning.bgmId).toString(),
                        StringUtils.trim(this.morning.scriptStyle).toString(),
                        this.morning.targetDurationSeconds,
                        ListUtils.unmodifiable(ListUtils.toList(filtered))
                ),
                new DreamPreferences(
                        StringUtils.trim(this.dream.voiceId).toString(),
                        StringUtils.trim(this.dream.bgmId).toString(),
                        StringUtils.trim(this.dream.scriptProfileId).toString(),
                        this.dream.durationSeconds
                )
        );
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AccountPreferencesDocument)) return false;
        AccountPreferencesDocument other = (AccountPreferencesDocument) obj;
        return this.schemaVersion == other.schemaVersion && this.morning.equals(other.morning) && this.dream.equals(other.dream);
    }

    public int hashCode() {
        return this.dream.hashCode() + ((this.morning.hashCode() + (Integer.hashCode(this.schemaVersion) * 31)) * 31);
    }

    public String toString() {
        return "AccountPreferencesDocument(schemaVersion=" + this.schemaVersion + ", morning=" + this.morning + ", dream=" + this.dream + ")";
    }
}
