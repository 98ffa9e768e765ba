/*
 * Zero-argument callable that reports whether a preparation run has lost ownership. It passes its
 * captured mode, preparer, run id, start time, pickup claim and session store to
 * DreamPreparer.isOwnershipLost and returns that answer, so it can be invoked repeatedly during
 * long work to decide whether to stop.
 */
package app.playback;

import app.dream.GenerationPickupClaim;
import functions.Action;
import kotlin.jvm.internal.Intrinsics;
import r5.FunctionReferenceBase;
import app.dream.session.DreamSessionStore;

public final class PreparationCancelTask extends FunctionReferenceBase implements Action {
    public final PickupMode request;
    public final String runId;
    public final long startTime;
    public final DreamPreparer state;
    public final GenerationPickupClaim sessionStore;
    public final DreamSessionStore operation;

    public PreparationCancelTask(PickupMode pickupMode, DreamPreparer dreamPreparer, String runId, long startTime, GenerationPickupClaim generationPickupClaim, DreamSessionStore dreamSessionStore) {
        super(0, Intrinsics.Kotlin.class, "operationCancelled", "runPreparation$operationCancelled(Lcn/alravio/chenhua/PreparationWorkMode;Lcn/alravio/chenhua/DreamPreparationWork$RegistrationExecution;Ljava/lang/String;JLcn/alravio/chenhua/generation/GenerationPickupClaim;Lcn/alravio/chenhua/data/session/DreamSessionStore;)Z");
        this.request = pickupMode;
        this.state = dreamPreparer;
        this.runId = runId;
        this.startTime = startTime;
        // The sessionStore field holds the pickup claim and operation holds the session store;
        // invoke passes them in that order.
        this.sessionStore = generationPickupClaim;
        this.operation = dreamSessionStore;
    }

    @Override
    public final Object invoke() {
        return DreamPreparer.isOwnershipLost(this.request, this.state, this.runId, this.startTime, this.sessionStore, this.operation);
    }
}
