/*
 * Zero-argument task with three behaviours chosen by whichever constructor built it; each
 * constructor stores its arguments in the same generic fields, and invoke casts them back by kind.
 * Kind 0 fetches a cloud morning package for a date key and downloads its audio parts to local
 * files, turning retryable failures into CloudScriptJobPendingException and other failures into an
 * error result. Kind 1 tags an intent with a delivery id, posts a completion callback for the
 * remaining time, records telemetry and starts the intent as a foreground service. Kind 2
 * refreshes a timestamp on a matching in-progress dream session while the task is active and still
 * owns it, and clears the active flag when it cannot.
 */
package app.dream;

import app.chunking.ListUtils;
import app.text.StringUtils;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import androidx.emoji2.text.t_2;

import app.background.BackgroundHelper;
import app.briefing.ActionDispatcher;
import app.chunking.MapUtils;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import functions.Action;
import app.morning.MorningHub;
import app.net.RequestExecutor;
import app.playback.AlarmDeliveryRegistry;
import app.playback.CompletionGuard;
import app.playback.DreamPreparer;
import app.playback.MorningPrepConfig;
import app.playback.PickupMode;
import app.review.TaskAction;
import app.review.TextTransform;
import app.lang.Artwork;
import app.runtime.Checks;
import app.tasks.TaskRunner;
import app.tuple.Pair;
import kotlin.Unit;
import app.voice.VoicePreset;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlaybackTask3 implements Action {
  public final int kind;
  /**
   * The meaning of each generic field depends on kind; the constructors give the mapping, and
   * invoke must cast each field back to the same type.
   */
  public final Object subject;
  public final String key;
  public final long timeMillis;
  public final Object source;
  public final Object mode;
  public final Object tag;
  public final Object sink;

  /**
   * Kind 0: repository in subject, config in source, voice in mode, event id in timeMillis, date
   * key in key, deadline in tag, listener in sink.
   */
  public PlaybackTask3(
      MorningRoutineRepository repository,
      MorningPrepConfig config,
      VoicePreset voice,
      long calendarEventId,
      String dateKey,
      TimeBudget deadline,
      EventSink progressListener) {
    this.kind = 0;
    this.subject = repository;
    this.source = config;
    this.mode = voice;
    this.timeMillis = calendarEventId;
    this.key = dateKey;
    this.tag = deadline;
    this.sink = progressListener;
  }

  /**
   * Kind 2: active flag in subject, store in source, session id in key, mode in mode, preparer in
   * tag, group index in timeMillis, claim in sink.
   */
  public PlaybackTask3(
      AtomicBoolean active,
      DreamSessionStore sessionStore,
      String urlGroups,
      PickupMode currentMode,
      DreamPreparer preparer,
      long groupIndex,
      GenerationPickupClaim spec) {
    this.kind = 2;
    this.subject = active;
    this.source = sessionStore;
    this.key = urlGroups;
    this.mode = currentMode;
    this.tag = preparer;
    this.timeMillis = groupIndex;
    this.sink = spec;
  }

  /**
   * Kind 1: intent in subject, delivery id in key, due uptime in timeMillis, callback in source,
   * guard holder in mode, event tag in tag, context in sink.
   */
  public PlaybackTask3(
      Intent deliveryIntent,
      String operationId,
      long dueAtUptimeMillis,
      TaskRunner completionAction,
      Artwork completionRef,
      String startedEvent,
      Context context) {
    this.kind = 1;
    this.subject = deliveryIntent;
    this.key = operationId;
    this.timeMillis = dueAtUptimeMillis;
    this.source = completionAction;
    this.mode = completionRef;
    this.tag = startedEvent;
    this.sink = context;
  }

  @Override
  public Object invoke() {
    // Any throwable from any kind is rethrown unwrapped through sneakyThrow.
    try {
      switch (this.kind) {
        case 0:
          MorningRoutineRepository repo = (MorningRoutineRepository) subject;
          Action beforeRequestHook = repo.beforeRequestHook;
          HttpRequestClient httpExecutor = repo.httpClient;
          MorningPrepConfig config = (MorningPrepConfig) source;
          VoicePreset voice = (VoicePreset) mode;
          long dueAtMillis = timeMillis;
          String dateKey = key;
          TimeBudget logger = (TimeBudget) tag;
          EventSink retryPolicy = (EventSink) sink;
          Context context = repo.context;
          // A null date key throws here, before the blank check below.
          dateKey.getClass();
          MorningHub session = repo.session;
          CloudGatewayConfig cloudSession = session.loadCloudSession(false);
          // Without a ready gateway session, an error result is returned and no request is made.
          if (!cloudSession.isReady()) {
            return new CloudMorningPackageResult("gateway_unconfigured");
          }
          if (StringUtils.isBlank(dateKey)) {
            return new CloudMorningPackageResult("missing_morning_package_job");
          }
          try {
            // The jobs endpoint sits under the gateway base URL and is shared by the pickup call
            // and the t_2 helper.
            String string = cloudSession.getBaseUrl() + "/v1/morning/package/jobs";
            CloudScriptJobClient cloudScriptJobClient =
                new CloudScriptJobClient(httpExecutor, beforeRequestHook, 124);
            t_2 diagnosticExporter =
                new t_2(
                    context.getFilesDir(), "morning_package_parts", cloudSession, string, dateKey);
            TaskAction taskAction = new TaskAction(logger, repo, retryPolicy, 1);
            ActionDispatcher actionDispatcher =
                new ActionDispatcher(repo, config, voice, dueAtMillis, retryPolicy);
            TextTransform textTransform = new TextTransform(4);
            ReusedResultReporter canceled = new ReusedResultReporter(retryPolicy, dateKey, 0);
            // The deferred pickup call builds auth headers from the cloud session when run; it
            // goes to t_2.v along with the other collaborators, and the result is cast to
            // CloudMorningPackageResult.
            Action submitWithRetry =
                () -> CloudScriptJobClient.pickupWithRetry(
                    cloudScriptJobClient, string, dateKey, support.AppUtils.buildAuthHeaders(cloudSession), "morning_package", logger, retryPolicy);
            CloudMorningPackageResult remoteResult =
                (CloudMorningPackageResult)
                    diagnosticExporter.v(
                        taskAction, actionDispatcher, textTransform, canceled, submitWithRetry);
            GeneratedScript script = remoteResult.script;
            List remoteAudioParts = remoteResult.audioParts;
            // With no script or no audio parts there is nothing to download, so the remote result
            // is returned as is.
            if (script == null || remoteAudioParts.isEmpty()) {
              return remoteResult;
            }
            try {
              MorningPackageDownloader morningPackageDownloader =
                  new MorningPackageDownloader(
                      context, httpExecutor, beforeRequestHook, repo.resultHook);
              // Downloads the remote parts into local files; the logger and retry policy are
              // passed through.
              List downloadPartsToLocalFiles =
                  morningPackageDownloader.downloadParts(
                      cloudSession, dateKey, remoteResult.audioParts, logger, retryPolicy);
              GeneratedScript generatedScript = remoteResult.script;
              String remoteResultProvider = remoteResult.provider;
              String remoteResultProviderError = remoteResult.providerError;
              String remoteResultContextSummary = remoteResult.contextSummary;
              String remoteResultSearchMetaJson = remoteResult.searchMetaJson;
              // Provider, context summary, parts and search metadata must be non-null here, while
              // providerError may be null.
              remoteResultProvider.getClass();
              remoteResultContextSummary.getClass();
              remoteAudioParts.getClass();
              remoteResultSearchMetaJson.getClass();
              // The new result keeps the remote parts alongside the downloaded local parts.
              return new CloudMorningPackageResult(
                  generatedScript,
                  remoteResultProvider,
                  remoteResultProviderError,
                  remoteResultContextSummary,
                  downloadPartsToLocalFiles,
                  remoteAudioParts,
                  remoteResultSearchMetaJson);
            } catch (Exception e) {
              RequestExecutor requestExecutor = HttpRequestClient.eventBinding;
              // Cancellation propagates unchanged so it is never turned into a pending job.
              if (BackgroundHelper.isCancellation(e)) {
                throw e;
              }
              if (e instanceof GenerationException
                  || BackgroundHelper.isNetworkError(e)
                  || BackgroundHelper.isRetryableHttpError(e)) {
                // The "resource_download:" prefix marks the error code as coming from the download
                // stage rather than the job request.
                throw new CloudScriptJobPendingException(
                    "morning_package",
                    dateKey,
                    "resource_download:" + MorningRoutineRepository.errorCode(e),
                    e);
              }
              throw e;
            }
          } catch (Exception e2) {
            // The outer catch also receives the pending exception thrown by the inner block, so it
            // is rethrown first to avoid rewrapping it or turning it into an error result.
            if (e2 instanceof CloudScriptJobPendingException) {
              throw e2;
            }
            RequestExecutor requestExecutor2 = HttpRequestClient.eventBinding;
            if (BackgroundHelper.isCancellation(e2)) {
              throw e2;
            }
            // Every failure other than cancellation reaches the session's auth handling before it
            // is classified.
            session.handleAuthFailure(e2);
            if (e2 instanceof GenerationException
                || BackgroundHelper.isNetworkError(e2)
                || BackgroundHelper.isRetryableHttpError(e2)) {
              throw new CloudScriptJobPendingException(
                  "morning_package", dateKey, MorningRoutineRepository.errorCode(e2), e2);
            }
            e2.getMessage();
            // Failures that are not retryable become an error result holding the error code
            // instead of an exception.
            return new CloudMorningPackageResult(MorningRoutineRepository.errorCode(e2));
          }
        case 1:
          Intent deliveryIntent = (Intent) subject;
          String deliveryId = key;
          long originalTriggerAtMillis = timeMillis;
          TaskRunner completionCallback = (TaskRunner) source;
          Artwork callbackGate = (Artwork) mode;
          String completionReason = (String) tag;
          Context appContext = (Context) sink;
          // The delivery id travels with the intent as an extra.
          deliveryIntent.putExtra("cn.alravio.chenhua.extra.ALARM_DELIVERY", deliveryId);
          // The due time must be in the uptime time base; for example due 10000 with uptime 12500
          // gives -2500, which clamps to 0 so the callback posts at once.
          long delaySinceBoot =
              originalTriggerAtMillis - SystemClock.uptimeMillis();
          if (delaySinceBoot < 0) {
            delaySinceBoot = 0;
          }
          boolean posted =
              ((Handler) AlarmDeliveryRegistry.handlerSupplier.getValue())
                  .postDelayed(completionCallback, delaySinceBoot);
          // postDelayed returns false when the handler's looper is exiting; the completion guard
          // is then run at once with "timer_unavailable".
          if (!posted) {
            CompletionGuard foregroundStartFailureFinalizer = (CompletionGuard) callbackGate.value;
            if (foregroundStartFailureFinalizer == null) {
              Checks.reportMissing("completion");
              // Throwing null raises a NullPointerException once the missing guard has been
              // reported.
              throw null;
            }
            foregroundStartFailureFinalizer.run("timer_unavailable");
          }
          {
            EventTelemetry sharedInstance = EventTelemetry.instance;
            // Telemetry fields: the delivery id, the clamped delay, and the target's short class
            // name or null when the intent has no component.
            Pair[] pairArr = {
              new Pair("delivery", deliveryId),
              new Pair("remainingBudgetMs", delaySinceBoot),
              new Pair("service", deliveryIntent.getComponent() != null
              ? deliveryIntent.getComponent().getShortClassName() : null)
            };
            EventTelemetry.recordEventWithFields(completionReason, "alarm_delivery_started", MapUtils.mapOf(pairArr));
            // Telemetry and the timer happen even when the service fails to start;
            // startForegroundService returns null when no such service exists, which yields false.
            ComponentName serviceComponent =
                appContext.startForegroundService(deliveryIntent);
            if (serviceComponent != null) {
              return true;
            }
            return false;
          }
        default:
          AtomicBoolean active = (AtomicBoolean) subject;
          DreamSessionStore sessionStore = (DreamSessionStore) source;
          String urlGroups = key;
          PickupMode currentMode = (PickupMode) mode;
          DreamPreparer preparer = (DreamPreparer) tag;
          long groupIndex = timeMillis;
          GenerationPickupClaim spec = (GenerationPickupClaim) sink;
          // Work proceeds only while the flag is set and ownership of the group is still held;
          // otherwise the flag is left untouched.
          if (active.get()
              && !DreamPreparer.isOwnershipLost(
                  currentMode, preparer, urlGroups, groupIndex, spec, sessionStore)) {
            long nowMs3 = System.currentTimeMillis();
            boolean patched = false;
            // A blank session id skips the store, leaves patched false, and so clears the flag
            // below.
            if (!StringUtils.isBlank(urlGroups)) {
              // The read-modify-write holds the store lock, so other code taking the same lock
              // cannot change the list between the read and the write.
              synchronized (DreamSessionStore.LOCK) {
                try {
                  ArrayList<DreamSessionState> mutableSessions =
                      ListUtils.toMutableList(
                          sessionStore.readAllSessions());
                  // Scans from the end, so the last session with a matching id wins; after
                  // previous() returns an element, nextIndex() is that element's index, for
                  // example 1 for the middle of three.
                  ListIterator<DreamSessionState> iterator = mutableSessions.listIterator(mutableSessions.size());
                  int index = -1;
                  while (true) {
                    if (iterator.hasPrevious()) {
                      if (iterator.previous().sessionId.equals(urlGroups)) {
                        index = iterator.nextIndex();
                        break;
                      }
                    } else {
                      break;
                    }
                  }
                  if (index >= 0) {
                    DreamSessionState item = mutableSessions.get(index);
                    DreamSessionStatus status = item.status;
                    status.getClass();
                    // Stamp the session only while it has not reached a ready or final state
                    if (status != DreamSessionStatus.READY
                        && status != DreamSessionStatus.FAILED
                        && status != DreamSessionStatus.PLAYING
                        && status != DreamSessionStatus.PLAYED
                        && status != DreamSessionStatus.EXPIRED) {
                      // Replaces the entry with a copy carrying the current time, leaving the
                      // other sessions in the list as they were.
                      mutableSessions.set(
                          index,
                          DreamSessionState.copy(
                              item,
                              null,
                              0L,
                              null,
                              0L,
                              false,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              0L,
                              0L,
                              0L,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              0L,
                              nowMs3,
                              0L,
                              null,
                              null,
                              null,
                              null,
                              null,
                              0L,
                              0L,
                              null,
                              null,
                              null,
                              null,
                              0L,
                              null,
                              null,
                              null,
                              0L,
                              null,
                              0L,
                              0L,
                              false,
                              0L,
                              -16777217,
                              65535));
                      // The whole list is written back, and patched is set only after the write
                      // returns.
                      sessionStore.writeAllSessions(mutableSessions);
                      patched = true;
                    }
                  }
                } catch (Exception ignored) {
                }
              }
            }
            if (!patched) {
              // No match, a session already ready or final, or an error all clear the flag, so
              // later runs do nothing.
              active.set(false);
            }
          }
          return Unit.INSTANCE;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
