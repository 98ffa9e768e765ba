/*
 * Zero-argument callable bound to the main activity, one morning-routine sync request and a shared
 * integer holder. Each invocation passes these three values to MainActivity.isSameRequest and
 * returns its answer, so code holding it can re-check at any point whether that request still
 * applies.
 */
package app.playback;

import functions.Action;
import kotlin.jvm.internal.Intrinsics;
import r5.FunctionReferenceBase;
import app.lang.IntBox;
import cn.alravio.chenhua.MainActivity;

public final class MorningRoutineSupplier extends FunctionReferenceBase implements Action {
    public final MainActivity activity;
    public final MorningRoutineSyncRequest request;
    public final IntBox syncState;

    public MorningRoutineSupplier(MainActivity mainActivity, MorningRoutineSyncRequest morningRoutineSyncRequest, IntBox intRef) {
        super(0, Intrinsics.Kotlin.class, "isCurrent", "syncMorningRoutineSchedule$isCurrent(Lcn/alravio/chenhua/MainActivity;Lcn/alravio/chenhua/MainActivity$MorningRoutineSyncRequest;Lkotlin/jvm/internal/Ref$IntRef;)Z");
        this.activity = mainActivity;
        this.request = morningRoutineSyncRequest;
        this.syncState = intRef;
    }

    @Override
    public final Object invoke() {
        MorningRoutineSyncRequest morningRoutineSyncRequest = this.request;
        IntBox intRef = this.syncState;
        return MainActivity.isSameRequest(this.activity, morningRoutineSyncRequest, intRef);
    }
}
