/*
 * Wraps many small zero-argument callbacks in one class. The int value fixed at construction picks
 * a branch in invoke. That branch casts the stored receiver to the type it expects and then either
 * runs an action on it or reads a value. Callers build one instance per use with a matching
 * receiver. A receiver of the wrong type for its value fails with ClassCastException when invoke
 * runs, not at construction.
 */
package app.review;

import androidx.activity.OnBackPressedDispatcher;

import app.dream.AudioPhaseGuard;
import app.dream.PlaybackDeadline;
import app.playback.AlarmScheduler;
import app.dream.Clock;
import kotlin.jvm.functions.Function0;
import r5.FunctionReferenceBase;
import app.playback.PreparationHelper;
import app.playback.ManagedWorkScope;
import app.playback.ScopedResource;

import kotlin.Unit;

/**
 * Zero-argument action chosen by value, with the receiver cast to the type each case needs. Most
 * cases return Unit. Cases 3, 4, 5 and 15 return the status read, and 23 and default return the
 * alarm snapshot.
 */
public final class DeferredAction extends FunctionReferenceBase implements functions.Action {
    /**
     * Selects the branch of invoke and never changes after construction, so one instance always
     * does the same thing.
     */
    public final int value;

    /**
     * The first five arguments go to the base class unchanged; value is the only state this class
     * adds.
     */
    public DeferredAction(int arity, Object receiver, Class owner, String name, String signature, int value) {
        super(arity, receiver, owner, name, signature);
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Branches that only perform an action return Unit, so callers that expect an object still
        // get a non-null result.
        Unit unit = Unit.INSTANCE;
        Object target = this.receiver;
        switch (this.value) {
            case 0:
                // Casts the receiver to ShareCardPresenter and opens a confirmation dialog on its
                // activity with fixed text. The null arguments and the trailing int are passed to
                // showConfirmDialog as given.
                PreparationHelper.showConfirmDialog(((ShareCardPresenter) target).activity, "\u5206\u4eab\u5b57\u4f53",
                        "\u5f53\u524d\u4f7f\u7528\u9002\u5408\u8bd7\u6587\u9605\u8bfb\u7684\u5b8b\u4f53\u3002",
                        "\u77e5\u9053\u4e86", null, null, null, null, 1988);
                return unit;
            case 1:
                ((OnBackPressedDispatcher) target).onBackPressed();
                return unit;
            case 2:
                ((OnBackPressedDispatcher) target).onBackPressed();
                return unit;
            case 3:
                // Cases 3, 4, 5 and 15 ignore the receiver entirely, so any receiver works for
                // them.
                return Clock.elapsedMillis();
            case 4:
                return Clock.elapsedMillis();
            case 5:
                return Clock.elapsedMillis();
            case 6:
                ((AudioPhaseGuard) target).checkDeadline();
                return unit;
            case 7:
                ((AudioPhaseGuard) target).checkDeadline();
                return unit;
            case 8:
                ((AudioPhaseGuard) target).checkDeadline();
                return unit;
            case 9:
                ((AudioPhaseGuard) target).checkDeadline();
                return unit;
            case 10:
                ((AudioPhaseGuard) target).checkDeadline();
                return unit;
            case 11:
                ((AudioPhaseGuard) target).checkDeadline();
                return unit;
            case 12:
                ((AudioPhaseGuard) target).checkDeadline();
                return unit;
            case 13:
                ((AudioPhaseGuard) target).checkDeadline();
                return unit;
            case 14:
                ((AudioPhaseGuard) target).checkDeadline();
                return unit;
            case 15:
                return Clock.elapsedMillis();
            case 16:
                ((AudioPhaseGuard) target).checkDeadline();
                return unit;
            case 17:
                ((ScopedResource) target).acquire();
                return unit;
            case 18:
                ((ScopedResource) target).acquire();
                return unit;
            case 19:
                ((PlaybackDeadline) target).checkDeadline();
                return unit;
            case 20:
                ((PlaybackDeadline) target).checkDeadline();
                return unit;
            case 21:
                ((ManagedWorkScope) target).onDone.invoke();
                return unit;
            case 22:
                ((ManagedWorkScope) target).close();
                return unit;
            case 23:
                return ((AlarmScheduler) target).snapshotDreamPickups();
            default:
                // Any value not matched above, including negative values and values of 24 or more,
                // lands here and needs an AlarmScheduler receiver.
                return ((AlarmScheduler) target).snapshotMorningPickups();
        }
    }
}
