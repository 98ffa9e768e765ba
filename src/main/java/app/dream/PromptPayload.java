/*
 * Immutable holder for a prompt request body with its context summary and context warnings, with
 * value equality and hashing over all three.
 */
package app.dream;

import java.util.ArrayList;

import org.json.JSONObject;

import androidx.activity.SharedSteps;

public final class PromptPayload {
    public final JSONObject body;
    public final String contextSummary;
    public final ArrayList contextWarnings;

    /**
     * The warnings list is stored as passed, so later changes to it alter equals and hashCode
     * results.
     */
    public PromptPayload(JSONObject body, String contextSummary, ArrayList contextWarnings) {
        this.body = body;
        this.contextSummary = contextSummary;
        this.contextWarnings = contextWarnings;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PromptPayload) {
                PromptPayload promptPayload = (PromptPayload) obj;
                if (this.body.equals(promptPayload.body) && this.contextSummary.equals(promptPayload.contextSummary) && this.contextWarnings.equals(promptPayload.contextWarnings)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds body then contextSummary with multiplier 31 and adds the warnings list hash,
        // matching the fields equals compares.
        return this.contextWarnings.hashCode() + SharedSteps.hashObject(this.body.hashCode() * 31, 31, this.contextSummary);
    }

    @Override
    public final String toString() {
        return "PromptPayload(body=" + this.body + ", contextSummary=" + this.contextSummary + ", contextWarnings=" + this.contextWarnings + ")";
    }
}
