/*
 * Runs one tracked unit of audio work and releases a resource afterwards. runWithTracking takes
 * the controller's pending callback, builds a LocalAudioExecution, and ties the execution's
 * requestFinish to the controller's result. It then runs the action with that execution set as the
 * thread's current one, and signals onWorkerDone once the action ends. close releases the held
 * resource by its kind.
 */
package app.playback;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.activity.ActivityCompatUnreachable;
import app.review.WorkTask;
import functions.Action;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ManagedWorkScope
        implements AutoCloseable {
    public final Context context;
    public final PendingCommandHolder controller;
    public final String tag;
    public final ExecutionStage options;
    public final AutoCloseable resource;
    public final ResourceReleaser dispatcher;
    public final Action onDone;

    public ManagedWorkScope(Context context, PendingCommandHolder pendingCommandHolder, String tag, ExecutionStage executionStage, AutoCloseable autoCloseable, ResourceReleaser resourceReleaser, Action action) {
        this.context = context;
        this.controller = pendingCommandHolder;
        this.tag = tag;
        this.options = executionStage;
        this.resource = autoCloseable;
        this.dispatcher = resourceReleaser;
        this.onDone = action;
    }

    public final void runWithTracking(Action action) {
        PendingCommandHolder controller = this.controller;
        boolean persistent = this.options.persistent;
        Context applicationContext = this.context.getApplicationContext();
        CompletionGuard pendingCallback;
        // The pending callback is taken and cleared under the controller's lock, so it is handed
        // to one execution only.
        synchronized (controller) {
            pendingCallback = controller.pendingCallback;
            controller.pendingCallback = null;
        }
        LocalAudioExecution execution = new LocalAudioExecution(applicationContext, this.tag, this.dispatcher, persistent, pendingCallback);
        // Wraps execution.requestFinish(String) as a callable target for the controller.
        WorkTask finishTask = new WorkTask(1, execution, LocalAudioExecution.class, "requestFinish", "requestFinish(Ljava/lang/String;)V", 13);
        String result;
        // Under the lock, either a result is already there, or this finish task is registered to
        // receive it later. A second registration while one is pending throws
        // "work_completion_already_attached".
        synchronized (controller) {
            result = controller.result;
            if (result == null) {
                if (controller.pendingTarget != null) {
                    throw new IllegalStateException("work_completion_already_attached");
                }
                controller.pendingTarget = finishTask;
            }
        }
        if (result != null) {
            // A result that arrived before this call is delivered at once, outside the lock.
            finishTask.invoke(result);
        }
        ThreadLocal currentExecution = LocalAudioHandoff.currentExecution;
        // The previous execution is saved so nested runs on one thread restore it afterwards
        // instead of clearing it.
        LocalAudioExecution previous = (LocalAudioExecution) currentExecution.get();
        currentExecution.set(execution);
        try {
            action.invoke();
        } catch (Throwable throwable) {
            if (previous == null) {
                currentExecution.remove();
            } else {
                currentExecution.set(previous);
            }
            execution.onWorkerDone();
            throw throwable;
        }
        if (previous == null) {
            currentExecution.remove();
        } else {
            currentExecution.set(previous);
        }
        execution.onWorkerDone();
    }

    @Override
    public final void close() {
        try {
            AutoCloseable resource = this.resource;
            // Because the field is typed AutoCloseable, any non-null resource is closed here; a
            // null resource matches none of the checks and reaches
            // ActivityCompatUnreachable.fail().
            if (resource instanceof AutoCloseable) {
                ((AutoCloseable) resource).close();
                return;
            }
            if (resource instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) resource;
                // The shared common pool is left running.
                if (executorService != ForkJoinPool.commonPool()) {
                    boolean terminated = executorService.isTerminated();
                    if (!terminated) {
                        executorService.shutdown();
                        // Wait for termination; the first interrupt cancels running tasks and is restored afterwards.
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                // Each wait is one day long, and the loop repeats until
                                // termination is confirmed.
                                terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException interruptedException) {
                                if (!interrupted) {
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (resource instanceof TypedArray) {
                ((TypedArray) resource).recycle();
                return;
            }
            if (resource instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) resource).release();
                return;
            }
            if (resource instanceof MediaDrm) {
                ((MediaDrm) resource).release();
                return;
            }
            ActivityCompatUnreachable.fail();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
