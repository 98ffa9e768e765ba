/*
 * Records diagnostic events per round. A round must first be registered through
 * recordRoundObserved; after that, events naming its id are timestamped on the caller's thread and
 * handed to one background worker that writes them. All state is static and shared by the whole
 * process: the hub holds the registered rounds and a counter of events for unknown rounds, and
 * droppedEvents counts work that the full queue refused. The other record methods shape their
 * fields and pass them to recordEventWithFields. A call with a blank id or an unknown round writes
 * nothing, and so does any call made before a context is stored.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.SystemClock;

import app.briefing.DispatchAction;
import app.chunking.MapUtils;
import app.chunking.EmptyMap;
import app.chunking.ListUtils;
import app.morning.MorningHub;
import app.text.StringUtils;
import app.dream.support.CipherUtils;
import app.tuple.Pair;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class EventTelemetry {
    /**
     * Set by recordRoundObserved. While it is null, recordEventWithFields returns without
     * recording, because the writer task needs a context.
     */
    public static volatile Context appContext;

    public static final ThreadPoolExecutor executor;

    public static final EventTelemetry instance;

    public static final MorningHub state;

    /**
     * Counts tasks the executor refused. Nothing in this class resets it.
     */
    public static final AtomicLong droppedEvents;

    static {
        EventTelemetry eventTelemetry = new EventTelemetry();
        instance = eventTelemetry;
        state = new MorningHub(18);
        droppedEvents = new AtomicLong();
        // The pool has one worker, a bounded queue of 512 and AbortPolicy. When the queue is full,
        // execute throws RejectedExecutionException; every caller here catches it and counts it in
        // droppedEvents rather than blocking.
        final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(512), new NetworkThreadFactory(1), new ThreadPoolExecutor.AbortPolicy());
        // Lets the single worker thread exit after 30 seconds idle. The next execute starts a new
        // one.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static void recordRoundObserved(long targetPlaybackMillis, Context context, String experience, String roundId) {
        // Calling getClass() on each argument throws NullPointerException for a null, so it acts
        // as a null check.
        context.getClass();
        experience.getClass();
        roundId.getClass();
        if (StringUtils.isBlank(roundId)) {
            return;
        }
        // The application context is kept, not the caller's context, so the static field does not
        // hold a shorter-lived component.
        appContext = context.getApplicationContext();
        MorningHub hub = state;
        boolean added;
        if (StringUtils.isBlank(roundId)) {
            added = false;
        } else {
            ExperienceRound round = new ExperienceRound(targetPlaybackMillis, experience, roundId);
            // put returns the previous round for this id. added is false only when that previous
            // value equals the new round, as judged by ExperienceRound.equals. A first sighting,
            // where the previous value is null, is always added.
            added = !Intrinsics.areEqual(((ConcurrentHashMap) hub.primary).put(roundId, round), round);
        }
        if (added) {
            Pair[] fields = new Pair[3];
            fields[0] = new Pair("experience", experience);
            fields[1] = new Pair("targetPlaybackMillis", targetPlaybackMillis);
            fields[2] = new Pair("version", "1.6.6(18)");
            recordEventWithFields(roundId, "round_observed", MapUtils.mapOf(fields));
            Context ctx = appContext;
            if (ctx != null) {
                try {
                    // Both tasks share one single-worker FIFO queue. So this dispatch runs after
                    // the writer task that the round_observed call above has already queued.
                    executor.execute(new TaskRunnable(new DispatchAction(ctx, 6, roundId), 0));
                } catch (RejectedExecutionException e) {
                    droppedEvents.incrementAndGet();
                }
            }
        }
    }

    public static void recordEventWithFields(String roundId, String event, Map fields) {
        roundId.getClass();
        event.getClass();
        fields.getClass();
        MorningHub hub = state;
        ExperienceRound round;
        if (StringUtils.isBlank(roundId)) {
            round = null;
        } else {
            round = (ExperienceRound) ((ConcurrentHashMap) hub.primary).get(roundId);
            // Events for unknown rounds are counted in hub.secondary and then dropped.
            if (round == null) {
                ((AtomicLong) hub.secondary).incrementAndGet();
            }
        }
        if (round == null) {
            return;
        }
        Context appCtx = appContext;
        if (appCtx == null) {
            return;
        }
        // Times and the thread name are read here, on the caller's thread. The written event
        // therefore reflects when it was recorded, not when the queued writer runs.
        long wallTimeMillis = System.currentTimeMillis();
        long elapsedRealtimeMillis = SystemClock.elapsedRealtime();
        long cpuUptimeMillis = SystemClock.uptimeMillis();
        String name = Thread.currentThread().getName();
        // service_start, media_started and any receiver_ event also queue a dispatch for the
        // round. That dispatch is queued ahead of this event's own writer task.
        if (event.equals("service_start") || event.equals("media_started") || event.startsWith("receiver_")) {
            Context dispatchContext = appContext;
            if (dispatchContext != null) {
                try {
                    executor.execute(new TaskRunnable(new DispatchAction(dispatchContext, 6, roundId), 0));
                } catch (RejectedExecutionException e) {
                    droppedEvents.incrementAndGet();
                }
            }
        }
        try {
            executor.execute(new TaskRunnable(new DiagnosticEventWriter(wallTimeMillis, elapsedRealtimeMillis, cpuUptimeMillis, name, round, event, fields, appCtx), 0));
        } catch (RejectedExecutionException e) {
            droppedEvents.incrementAndGet();
        }
    }

    public static void recordEvent(String roundId, String event) {
        EmptyMap fields;
        fields = EmptyMap.INSTANCE;
        recordEventWithFields(roundId, event, fields);
    }

    public static void recordFailure(String roundId, String phase, Throwable error) {
        roundId.getClass();
        error.getClass();
        Pair phaseField = new Pair("phase", phase);
        Pair causeField = new Pair("cause", CipherUtils.describe(error));
        Pair pair = phaseField;
        recordEventWithFields(roundId, "operation_failed", MapUtils.mapOf(pair, causeField));
    }

    public static void recordPrefixedEvent(String roundId, String event, String detail) {
        roundId.getClass();
        detail.getClass();
        // Only events starting with one of these prefixes keep the detail. For example, an event
        // named media_ready matches media_ and is recorded with a detail field. An event such as
        // alarm_set matches none and is recorded with no fields, so its detail is dropped.
        List categories = ListUtils.listOf(new String[]{"schedule", "routine_schedule", "receiver_", "command_", "ready_", "mainline_", "playback_", "media_", "pickup_", "package_pending", "process_exit_", "service_", "generator_", "resume_", "morning_package_", "dream_package_"});
        if (!categories.isEmpty()) {
            Iterator iterator = categories.iterator();
            while (iterator.hasNext()) {
                String itString = (String) iterator.next();
                itString.getClass();
                if (event.startsWith(itString)) {
                    Map detailFields = Collections.singletonMap("detail", detail);
                    recordEventWithFields(roundId, event, detailFields);
                    return;
                }
            }
        }
        recordEventWithFields(roundId, event, EmptyMap.INSTANCE);
    }
}
