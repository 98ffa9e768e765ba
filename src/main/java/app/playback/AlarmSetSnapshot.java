/*
 * Value holder around a list of alarm entries. Equality, hash and text all delegate to that list,
 * so two snapshots match only when their lists hold equal elements in the same order.
 */
package app.playback;

import java.util.ArrayList;

public final class AlarmSetSnapshot {
    public final ArrayList entries;

    public AlarmSetSnapshot(ArrayList arrayList) {
        this.entries = arrayList;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AlarmSetSnapshot) {
                AlarmSetSnapshot alarmSetSnapshot = (AlarmSetSnapshot) obj;
                return this.entries.equals(alarmSetSnapshot.entries);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.entries.hashCode();
    }

    public final String toString() {
        return "AlarmSetSnapshot(entries=" + this.entries + ")";
    }
}
