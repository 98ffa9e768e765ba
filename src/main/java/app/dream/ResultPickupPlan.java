/*
 * Immutable value describing when to run a result pickup: an execution time, the playback target,
 * two optional later deadlines and a short-window flag. Equality and hashing cover all five
 * fields, and the nullable Longs are compared through StringUtils.areEqual.
 */
package app.dream;

import androidx.activity.SharedSteps;
import app.text.StringUtils;

public final class ResultPickupPlan {
    public final long executeAtMillis;
    public final long targetPlaybackMillis;
    public final Long hardAtMillis;
    public final Long finalAtMillis;
    public final boolean shortWindow;

    /**
     * Bits of i3 act as default switches. The bit worth 8 forces hardAtMillis to null, 16 forces
     * finalAtMillis to null, and 32 forces shortWindow to false; the two required times are always
     * kept. For example, i3 = 24 discards both Long arguments but keeps the shortWindow argument.
     */
    public ResultPickupPlan(long j3, long j4, Long l3, Long l4, boolean z2, int i3) {
        l3 = (i3 & 8) != 0 ? null : l3;
        l4 = (i3 & 16) != 0 ? null : l4;
        z2 = (i3 & 32) != 0 ? false : z2;
        this.executeAtMillis = j3;
        this.targetPlaybackMillis = j4;
        this.hardAtMillis = l3;
        this.finalAtMillis = l4;
        this.shortWindow = z2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ResultPickupPlan) {
            ResultPickupPlan other = (ResultPickupPlan) obj;
            return this.executeAtMillis == other.executeAtMillis && this.targetPlaybackMillis == other.targetPlaybackMillis && StringUtils.areEqual(this.hardAtMillis, other.hardAtMillis) && StringUtils.areEqual(this.finalAtMillis, other.finalAtMillis) && this.shortWindow == other.shortWindow;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode = Long.hashCode(this.executeAtMillis) * 31;
        int i3 = SharedSteps.hashLong(this.targetPlaybackMillis, hashCode, 961);
        Long l3 = this.hardAtMillis;
        // A null deadline contributes 0 to the running hash.
        int hashCode2 = (i3 + (l3 == null ? 0 : l3.hashCode())) * 31;
        Long l4 = this.finalAtMillis;
        return Boolean.hashCode(this.shortWindow) + ((hashCode2 + (l4 != null ? l4.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        // The text always contains the literal opportunityAtMillis=null, since this class has no
        // such field.
        return SharedSteps.appendBoolean(new StringBuilder("ResultPickupPlan(executeAtMillis=").append(this.executeAtMillis).append(", targetPlaybackMillis=").append(this.targetPlaybackMillis).append(", opportunityAtMillis=null, hardAtMillis=").append(this.hardAtMillis).append(", finalAtMillis=").append(this.finalAtMillis).append(", shortWindow="), this.shortWindow, ')');
    }
}
