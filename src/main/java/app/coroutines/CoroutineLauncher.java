package app.coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

/**
 * The coroutine calls the app makes: kotlinx.coroutines' launch, MainScope and cancel.
 */
public final class CoroutineLauncher {

    private CoroutineLauncher() {
    }

    /**
     * Starts block in scope. mask has Kotlin's default-argument bits: 1 means no context was
     * given, the start is always the default.
     */
    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        if ((mask & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        return BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block);
    }

    /** A scope on the main thread whose children fail independently. */
    public static CoroutineScope newScope() {
        return CoroutineScopeKt.MainScope();
    }

    public static void cancel(Job job) {
        job.cancel((CancellationException) null);
    }

    public static void cancelScope(CoroutineScope scope) {
        CoroutineScopeKt.cancel(scope, (CancellationException) null);
    }
}
