/*
 * Immutable result of one morning-talk generation, bundling the job, its state, a script that may
 * be null, search metadata JSON and the review audio path, with value equality over all five.
 */
package app.dream;

import androidx.activity.SharedSteps;

import app.runtime.Checks;

public final class MorningTalkGenerationResult {
    public final GenerationJob job;
    public final String reviewAudioPath;
    public final String searchMetaJson;
    public final GeneratedScript script;
    public final MorningTalkState state;

    /**
     * Parameter order differs from field declaration order; equals, hashCode and toString all
     * follow this constructor order.
     */
    public MorningTalkGenerationResult(GenerationJob job, MorningTalkState state, GeneratedScript script, String searchMetaJson, String reviewAudioPath) {
        this.job = job;
        this.state = state;
        this.script = script;
        this.searchMetaJson = searchMetaJson;
        this.reviewAudioPath = reviewAudioPath;
    }

    public final String getReviewAudioPath() {
        return this.reviewAudioPath;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MorningTalkGenerationResult) {
                MorningTalkGenerationResult morningTalkGenerationResult = (MorningTalkGenerationResult) obj;
                // job, state and reviewAudioPath call equals directly and so must be non-null.
                // script and searchMetaJson go through Checks.areEqual, matching hashCode, which
                // accepts a null script.
                if (this.job.equals(morningTalkGenerationResult.job) && this.state.equals(morningTalkGenerationResult.state) && Checks.areEqual(this.script, morningTalkGenerationResult.script) && Checks.areEqual(this.searchMetaJson, morningTalkGenerationResult.searchMetaJson) && this.reviewAudioPath.equals(morningTalkGenerationResult.reviewAudioPath)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds job, state, script, searchMetaJson and reviewAudioPath in that order with
        // multiplier 31, so equal results hash alike. A null script hashes as 0.
        return this.reviewAudioPath.hashCode() + SharedSteps.hashObject(((this.script == null ? 0 : this.script.hashCode()) + ((this.state.hashCode() + (this.job.hashCode() * 31)) * 31)) * 31, 31, this.searchMetaJson);
    }

    @Override
    public final String toString() {
        // Lists all five fields in constructor order, with the closing ')' appended through
        // SharedSteps.appendValue.
        StringBuilder sb = new StringBuilder("MorningTalkGenerationResult(job=");
        sb.append(this.job);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(", script=");
        sb.append(this.script);
        sb.append(", searchMetaJson=");
        sb.append(this.searchMetaJson);
        sb.append(", reviewAudioPath=");
        return SharedSteps.appendValue(sb, this.reviewAudioPath, ')');
    }
}
