/*
 * Function-reference object that, given a request id string, calls
 * RescueCoordinator.runPreparation with the captured owner, coordinator, work id, start time,
 * store, jobStore, claim and ownership flag. The constructor passes arity 1, the owner class, a
 * name and a JVM signature to FunctionReferenceBase. The variant number is kept, but variants 0
 * and 1 and every other value make the identical call and return Unit.
 */
package app.playback;

import app.dream.GenerationPickupClaim;
import app.dream.JobStore;
import app.dream.RunLogStore;
import kotlin.Unit;
import functions.Mapper;
import r5.FunctionReferenceBase;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PreparationStepFunction
        extends FunctionReferenceBase
        implements Mapper {
    public final int variant;
    public final PickupMode owner;
    public final RescueCoordinator preparation;
    public final String workId;
    public final long startedAt;
    public final GenerationPickupClaim store;
    public final JobStore jobStore;
    public final RunLogStore claim;
    /**
     * Passed through to runPreparation, so the caller and the preparation run share one flag.
     */
    public final AtomicBoolean ownershipFlag;

    public PreparationStepFunction(PickupMode pickupMode, RescueCoordinator rescueCoordinator, String workId, long startedAt, GenerationPickupClaim generationPickupClaim, JobStore jobStore, RunLogStore runLogStore, AtomicBoolean atomicBoolean, int variant) {
        super(1, RescueCoordinator.class, "assertRequestOwnership", "runPreparation$assertRequestOwnership(Lcn/alravio/chenhua/PreparationWorkMode;Lcn/alravio/chenhua/MorningPreparationWork;Ljava/lang/String;JLcn/alravio/chenhua/generation/GenerationPickupClaim;Lcn/alravio/chenhua/generation/MorningGenerationJobStore;Lcn/alravio/chenhua/generation/MorningRunLogStore;Ljava/util/concurrent/atomic/AtomicBoolean;Ljava/lang/String;)V");
        this.variant = variant;
        this.owner = pickupMode;
        this.preparation = rescueCoordinator;
        this.workId = workId;
        this.startedAt = startedAt;
        this.store = generationPickupClaim;
        this.jobStore = jobStore;
        this.claim = runLogStore;
        this.ownershipFlag = atomicBoolean;
    }

    @Override
    public final Object invoke(Object object) {
        String requestId;
        switch (this.variant) {
            default: {
                break;
            }
            case 1: {
                // The argument must be a String or null; anything else fails the cast with
                // ClassCastException before runPreparation is called.
                requestId = (String)object;
                RescueCoordinator.runPreparation(this.owner, this.preparation, this.workId, this.startedAt, this.store, this.jobStore, this.claim, this.ownershipFlag, requestId);
                return Unit.INSTANCE;
            }
            case 0: {
                requestId = (String)object;
                RescueCoordinator.runPreparation(this.owner, this.preparation, this.workId, this.startedAt, this.store, this.jobStore, this.claim, this.ownershipFlag, requestId);
                return Unit.INSTANCE;
            }
        }
        requestId = (String)object;
        RescueCoordinator.runPreparation(this.owner, this.preparation, this.workId, this.startedAt, this.store, this.jobStore, this.claim, this.ownershipFlag, requestId);
        return Unit.INSTANCE;
    }
}
