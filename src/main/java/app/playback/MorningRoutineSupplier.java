package app.playback;

import app.functional.Action;
import app.reflect.FunctionOwner;
import app.reflect.FunctionReferenceBase;
import app.reflect.IntRef;
import cn.alravio.chenhua.MainActivity;

/**
 * Zero-argument function reference that captures the activity, the request and the IntRef when it
 * is created.
 */
public final class MorningRoutineSupplier extends FunctionReferenceBase implements Action {
    public final MainActivity activity;
    public final MorningRoutineSyncRequest request;
    public final IntRef syncState;

    public MorningRoutineSupplier(MainActivity mainActivity, MorningRoutineSyncRequest morningRoutineSyncRequest, IntRef intRef) {
        super(0, FunctionOwner.class, "isCurrent", "syncMorningRoutineSchedule$isCurrent(Lcn/alravio/chenhua/MainActivity;Lcn/alravio/chenhua/MainActivity$MorningRoutineSyncRequest;Lkotlin/jvm/internal/Ref$IntRef;)Z");
        this.activity = mainActivity;
        this.request = morningRoutineSyncRequest;
        this.syncState = intRef;
    }

    @Override
    public final Object compute() {
        MorningRoutineSyncRequest morningRoutineSyncRequest = this.request;
        IntRef intRef = this.syncState;
        // The check runs again on every compute call, so the answer reflects the activity's state
        // at call time, not at construction.
        return MainActivity.isSameRequest(this.activity, morningRoutineSyncRequest, intRef);
    }
}
