/*
 * Immutable record of a prepared dream: session and timing, script job, title and text, search
 * metadata, audio path, parts and manifest, a review audio path, the commit time, and a
 * PickupTrigger stored as readyOrigin. equals checks all fourteen fields in declaration order.
 * hashCode folds them in the same order with readyOrigin's hash added last, and toString prints
 * each one.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

import androidx.activity.SharedSteps;

/**
 * 梦境已就绪、等待播放的快照。
 */
public final class DreamReadyArtifact {
    public final String sessionId;
    public final long targetPlaybackMillis;
    public final long executeAtMillis;
    public final String snapshotJson;
    public final String scriptJobId;
    public final String scriptTitle;
    public final String scriptText;
    public final String searchMetaJson;
    public final String audioPath;
    public final List audioParts;
    public final String audioManifestJson;
    public final String reviewAudioPath;
    public final long committedAtMillis;
    public final PickupTrigger readyOrigin;

    /**
     * Only scriptJobId, scriptTitle, searchMetaJson and readyOrigin are null-checked, each via
     * getClass(), which throws NullPointerException. The other references are stored without a
     * check.
     */
    public DreamReadyArtifact(String sessionId, long targetPlaybackMillis, long executeAtMillis, String snapshotJson, String scriptJobId, String scriptTitle, String scriptText, String searchMetaJson, String audioPath, List audioParts, String audioManifestJson, String reviewAudioPath, long committedAtMillis, PickupTrigger readyOrigin) {
        scriptJobId.getClass();
        scriptTitle.getClass();
        searchMetaJson.getClass();
        readyOrigin.getClass();
        this.sessionId = sessionId;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.executeAtMillis = executeAtMillis;
        this.snapshotJson = snapshotJson;
        this.scriptJobId = scriptJobId;
        this.scriptTitle = scriptTitle;
        this.scriptText = scriptText;
        this.searchMetaJson = searchMetaJson;
        this.audioPath = audioPath;
        this.audioParts = audioParts;
        this.audioManifestJson = audioManifestJson;
        this.reviewAudioPath = reviewAudioPath;
        this.committedAtMillis = committedAtMillis;
        this.readyOrigin = readyOrigin;
    }

    /**
     * This is the only accessor; every other field is read directly as a public final.
     */
    public final long getCommittedAtMillis() {
        return this.committedAtMillis;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DreamReadyArtifact) {
                DreamReadyArtifact dreamReadyArtifact = (DreamReadyArtifact) obj;
                // Comparison short-circuits on the first mismatch. sessionId, both times and
                // snapshotJson share one test and are compared before any script field.
                if (!this.sessionId.equals(dreamReadyArtifact.sessionId) || this.targetPlaybackMillis != dreamReadyArtifact.targetPlaybackMillis || this.executeAtMillis != dreamReadyArtifact.executeAtMillis || !this.snapshotJson.equals(dreamReadyArtifact.snapshotJson)) {
                    return false;
                }
                // Intrinsics.areEqual is used for the fields the constructor null-checks, while
                // the remaining references go through their own equals method.
                if (!Intrinsics.areEqual(this.scriptJobId, dreamReadyArtifact.scriptJobId)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.scriptTitle, dreamReadyArtifact.scriptTitle)) {
                    return false;
                }
                if (!this.scriptText.equals(dreamReadyArtifact.scriptText)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.searchMetaJson, dreamReadyArtifact.searchMetaJson)) {
                    return false;
                }
                if (!this.audioPath.equals(dreamReadyArtifact.audioPath)) {
                    return false;
                }
                // audioParts compares element by element through List equality, so part order
                // matters.
                if (!this.audioParts.equals(dreamReadyArtifact.audioParts)) {
                    return false;
                }
                if (!this.audioManifestJson.equals(dreamReadyArtifact.audioManifestJson)) {
                    return false;
                }
                if (!this.reviewAudioPath.equals(dreamReadyArtifact.reviewAudioPath)) {
                    return false;
                }
                if (this.committedAtMillis != dreamReadyArtifact.committedAtMillis) {
                    return false;
                }
                // readyOrigin is compared with !=, so two artifacts are equal only if they hold
                // the very same PickupTrigger instance.
                if (this.readyOrigin != dreamReadyArtifact.readyOrigin) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash starts from sessionId's hash times 31. For example, a hash of 2 gives 62 before
        // the target time is folded in.
        int hashCode = this.sessionId.hashCode() * 31;
        int m = SharedSteps.hashLong(this.targetPlaybackMillis, hashCode, 31);
        int m2 = SharedSteps.hashLong(this.executeAtMillis, m, 31);
        // k covers everything from sessionId through audioPath. The return line then adds
        // audioParts, the manifest, the review path and the commit time before readyOrigin.
        int k = SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(m2, 31, this.snapshotJson), 31, this.scriptJobId), 31, this.scriptTitle), 31, this.scriptText), 31, this.searchMetaJson), 31, this.audioPath);
        return this.readyOrigin.hashCode() + SharedSteps.hashLong(this.committedAtMillis, SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashValue(this.audioParts, k, 31), 31, this.audioManifestJson), 31, this.reviewAudioPath), 31);
    }

    public final String toString() {
        // scriptText and the snapshot and manifest JSON are printed in full, so the string can be
        // long.
        return "DreamReadyArtifact(sessionId=" + this.sessionId + ", targetPlaybackMillis=" + this.targetPlaybackMillis
                + ", executeAtMillis=" + this.executeAtMillis + ", snapshotJson=" + this.snapshotJson
                + ", scriptJobId=" + this.scriptJobId + ", scriptTitle=" + this.scriptTitle + ", scriptText="
                + this.scriptText + ", searchMetaJson=" + this.searchMetaJson + ", audioPath=" + this.audioPath
                + ", audioParts=" + this.audioParts + ", audioManifestJson=" + this.audioManifestJson
                + ", reviewAudioPath=" + this.reviewAudioPath + ", committedAtMillis=" + this.committedAtMillis
                + ", readyOrigin=" + this.readyOrigin + ")";
    }
}
