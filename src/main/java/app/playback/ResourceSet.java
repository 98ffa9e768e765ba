/*
 * Immutable value holding an owner id, an execution stage, a CPU wake lock and a possibly null
 * ResourceGuard, compared by value. ownerId must be non-null, because the constructor's getClass
 * call throws NullPointerException otherwise.
 */
package app.playback;

import android.os.PowerManager;

import app.text.StringUtils;

public final class ResourceSet {
    public final String ownerId;
    public final ExecutionStage stage;
    public final PowerManager.WakeLock cpuLock;
    public final ResourceGuard wifiLock;

    public ResourceSet(String ownerId, ExecutionStage stage, PowerManager.WakeLock cpuLock, ResourceGuard wifiLock) {
        ownerId.getClass();
        this.ownerId = ownerId;
        this.stage = stage;
        this.cpuLock = cpuLock;
        this.wifiLock = wifiLock;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResourceSet)) {
            return false;
        }
        ResourceSet other = (ResourceSet) obj;
        // stage is compared by identity, and cpuLock is compared with its own equals.
        return StringUtils.areEqual(ownerId, other.ownerId)
                && stage == other.stage
                && cpuLock.equals(other.cpuLock)
                && StringUtils.areEqual(wifiLock, other.wifiLock);
    }

    @Override
    public final int hashCode() {
        // The fields combine as ((ownerId*31 + stage)*31 + cpuLock)*31 + wifiLock, with a null
        // wifiLock counting as 0. Example: hashes 1, 2, 3 and null give (3 + 33*31)*31 = 31806.
        return (cpuLock.hashCode() + (stage.hashCode() + (ownerId.hashCode() * 31)) * 31) * 31
                + (wifiLock == null ? 0 : wifiLock.hashCode());
    }

    @Override
    public final String toString() {
        return "Resources(ownerId=" + ownerId + ", stage=" + stage + ", cpu=" + cpuLock + ", wifi=" + wifiLock + ")";
    }
}
