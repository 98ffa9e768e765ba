/*
 * Creates or reuses a dream playback session and arms it. scheduleAfterMinutes holds one static
 * lock for the whole run. It either reuses a recent session whose target passed under 165 seconds
 * ago and has not ended, or it builds a new one. A new session goes through a fixed order: save as
 * CREATED, snapshot pickup alarms, schedule the playback alarm, save as PREPARING, re-read,
 * schedule the pickup window, claim the boundary authority, cancel other pending sessions, then
 * start the preparation foreground service. A failure from the playback alarm through the claim
 * restores the snapshot and returns a FAILED copy.
 */
package app.dream2;

import app.chunking.SetUtils;
import app.review.ShareSettingsStore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.alravio.chenhua.DreamJobCancellationService;
import cn.alravio.chenhua.DreamPreparationService;
import cn.alravio.chenhua.MainActivity;
import cn.alravio.chenhua.PreparationExecutionService;


import app.dream.PickupTrigger;
import app.dream.PlaybackIdentity;
import app.dream.ActiveSession;
import app.dream.PlaybackState;
import app.dream.PreferenceEditor;
import app.dream.WakeStore;
import app.dream.RouteKind;

import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;

import app.playback.PreparationHelper;
import app.playback.AlarmScheduler;
import app.playback.AlarmSetSnapshot;
import app.playback.PermissionDeniedResult;
import app.playback.PlaybackStateUpdater;
import app.playback.RetryResult;
import app.playback.TimedSuccess;

import app.prep.PreparationUtils;
import app.dream.support.CipherUtils;
import app.tuple.Failure;
import app.tuple.Result;

import account.preferences.MappingFunction;

import app.config.ClipEntry;
import app.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晚梦会话调度器 — 管理播放会话的创建与复用、闹钟预约和准备服务的启动。
 * <p>
 * 职责：
 * - 创建/复用播放会话并写入交接痕迹
 * - 取消其他 pending 会话
 * - 启动准备服务
 */
public final class DreamPlaybackScheduler {

    public final Context context;
    /**
     * Schedules, snapshots, restores and cancels the playback and pickup alarms used below.
     */
    public final AlarmScheduler repository;
    public final DreamSessionStore store;
    /**
     * Source of the profile whose voice, bgm and script ids are copied into each new session.
     */
    public final ShareSettingsStore profileProvider;

    /** 会话创建互斥锁 */
    public static final Object lock = new Object();

    /**
     * Every collaborator is built on the application context, so the activity itself is not kept.
     * requireNonNull makes a null application context fail here rather than later.
     */
    public DreamPlaybackScheduler(MainActivity activity) {
        this.store = new DreamSessionStore(Objects.requireNonNull(activity.getApplicationContext()));
        this.context = activity.getApplicationContext();
        this.repository = new AlarmScheduler(context);
        this.profileProvider = new ShareSettingsStore(context, 6);
    }

    /**
     * 为计划晚梦创建播放会话, 若已有正处于播放时段且尚未结束的会话则复用它。
     * <p>
     * @param delayMinutes 播放延迟（分钟）
     * @return 创建或复用的 DreamSessionState
     */
    public final DreamSessionState scheduleAfterMinutes(int delayMinutes) {
        try {
            // The lock is static, so all scheduler instances share it. The reuse check and the
            // whole creation sequence never interleave with another call in this class.
            synchronized (lock) {
                long now = System.currentTimeMillis();

                // 检查是否可复用当前活跃会话
                DreamSessionState existing = null;
                // Only the sessions the store returns for a limit of 10 are checked. The first one
                // that passes every test below is reused.
                for (DreamSessionState s : store.getRecentSessions(10)) {
                    if (s.superseded) continue;
                    long target = s.targetPlaybackMillis;
                    // A target still in the future is never reused, so scheduling while a session
                    // waits creates a new one and the old one is cancelled as superseded. Example:
                    // target T is reused at T+120,000 ms but skipped from T+165,000 ms on.
                    if (target <= 0 || target < 1 || target > now) continue;
                    // 目标时间之后 165 秒内仍视为同一次播放
                    if (now >= target + 165_000L) continue;
                    // A recorded end time rules the session out even when its status is not
                    // terminal.
                    if (s.playbackEndedAtMillis > 0) continue;
                    if (!SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.PLAYED, DreamSessionStatus.FAILED, DreamSessionStatus.EXPIRED}).contains(s.status)) {
                        existing = s;
                        break;
                    }
                }

                if (existing != null) {
                    // 激活已存在的会话，刷新 boundary-authority
                    Context appContext = context;
                    // Reuse only rewrites the authority record under the key dream to point at
                    // this session. No alarm is rescheduled and no other session is cancelled.
                    // commit() writes synchronously, and WakeStore.prefsLock keeps this write from
                    // interleaving with other writers that take that lock.
                    SharedPreferences sharedPreferences = appContext.getApplicationContext()
                            .getSharedPreferences("chenhua_boundary_authority", 0);
                    String sid = existing.sessionId;
                    long target = existing.targetPlaybackMillis;
                    if (!StringUtils.isBlank(sid) && target > 0) {
                        synchronized (WakeStore.prefsLock) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            JSONObject activePayload = new JSONObject();
                            activePayload.put("state", "active");
                            activePayload.put("ownerId", sid);
                            activePayload.put("targetPlaybackMillis", target);
                            editor.putString("dream", activePayload.toString()).commit();
                        }
                    }
                } else {
                    // 会话目标时间由传入的延迟分钟数决定
                    long newTarget = now + delayMinutes * 60 * 1000L;
                    String newSessionId = UUID.randomUUID().toString();
                    // The profile is frozen into a JSON string on the session, so later settings
                    // changes do not alter what this session was created with.
                    ClipEntry profile = profileProvider.loadConfig();
                    JSONObject snapJson = new JSONObject();
                    snapJson.put("voiceId", profile.voiceId);
                    snapJson.put("bgmId", profile.bgmId);
                    snapJson.put("scriptProfileId", profile.scriptProfileId);
                    snapJson.put("defaultDelayMinutes", profile.defaultDelayMinutes);
                    snapJson.put("targetDurationSeconds", profile.durationSeconds);
                    snapJson.put("updatedAtMillis", profile.updatedAtMillis);
                    String profileSnap = snapJson.toString();

                    WakeStore authPrefs = new WakeStore(Objects.requireNonNull(context), 2);
                    // Authority state as it stood before this call. It is used only to put that
                    // state back if the claim below fails.
                    PreferenceEditor authPreEdit = authPrefs.readState("dream");
                    // True when the target is under 480,000 ms away. A delay of 5 minutes gives
                    // 300,000 ms and true; 30 minutes gives false.
                    boolean nearWindow = now > 0 && newTarget > 0
                            && (newTarget - now) < 480_000L;
                    // Beyond the id, timestamps, target, status, near-window flag and profile
                    // snapshot, every field starts empty, zero, NONE or NOT_STARTED.
                    DreamSessionState newSession = new DreamSessionState(newSessionId, now, newTarget, DreamSessionStatus.CREATED, now, nearWindow, profileSnap, "", "", "", "", "", 0L, 0L, 0L, "", "", "", "", "", "", "", "", 0L, 0L, 0L, "", 0, "", "", "", "", 0L, 0L, "", "", "", "", 0L, PickupTrigger.NONE, RouteKind.NONE, PlaybackState.NOT_STARTED, 0L, "", 0L, 0L, false, 0L);
                    Object r;
                    try {
                        // saveSession returns either the stored state or a Failure. A thrown error
                        // is wrapped the same way so Result.exceptionOrNull handles both cases.
                        r = store.saveSession(newSession);
                    } catch (Throwable error) {
                        r = new Failure(error);
                    }
                    Throwable saveError = Result.exceptionOrNull(r);
                    if (saveError != null) {
                        // No alarm has been touched yet, so the FAILED copy is returned without
                        // any rollback or further store write.
                        return DreamSessionState.copy(newSession, null, 0L, DreamSessionStatus.FAILED, 0L, false, null, null, "无法保存这次晚梦安排", null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -265, 65535);
                    }
                    DreamSessionState saved = (DreamSessionState) r;
                    // The stored record must be this exact session, with the same target and not
                    // superseded. Otherwise a FAILED copy of what the store holds is returned,
                    // still before any alarm changes.
                    if (!saved.sessionId.equals(newSessionId) || saved.targetPlaybackMillis != newTarget || saved.superseded) {
                        return DreamSessionState.copy(saved, null, 0L, DreamSessionStatus.FAILED, 0L, false, null, null, "晚梦安排已变化，请重新选择", null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -265, 65535);
                    }

                    // 先快照已有的取件闹钟, 后续任一步失败时回滚
                    AlarmSetSnapshot snapshot = repository.snapshotDreamPickups();
                    RetryResult scheduleResult = repository.scheduleDreamRun(newTarget, newSessionId);

                    // Any result other than TimedSuccess is a failure. Only PermissionDeniedResult
                    // gets the permission message.
                    if (!(scheduleResult instanceof TimedSuccess)) {
                        // 回滚: 恢复快照
                        repository.restoreDreamPickups(snapshot);
                        scheduleResult.getClass().getSimpleName();
                        String reason = scheduleResult instanceof PermissionDeniedResult
                                ? "准时播放权限暂不可用" : "这次晚梦暂时没有安排好，请稍后再试";
                        DreamSessionState failed = DreamSessionState.copy(newSession, null, 0L,
                                DreamSessionStatus.FAILED, 0L, false, null, null, reason,
                                null, null, null, 0L, 0L, 0L,
                                null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L,
                                null, null, null, 0L, null, 0L, 0L, false, 0L, -265, 65535);
                        // The FAILED copy returned to the caller is not saved. The stored record
                        // is changed separately through updateSession with a reason code.
                        store.updateSession(newSessionId, new PlaybackStateUpdater(1, "playback_alarm_schedule_failed"));
                        return failed;
                    }

                    // 播放闹钟预约成功后, 标记 PREPARING 并写入交接痕迹
                    DreamSessionState preparingSession = DreamSessionState.copy(newSession, null, 0L,
                            DreamSessionStatus.PREPARING, 0L, false,
                            null, null, null, null, null, null, 0L, 0L, 0L,
                            null, null, null, null, null, null, null, null, 0L, 0L, 0L,
                            "package_handoff", null, null, null, null, 0L, 0L, null, null, null, null, 0L,
                            null, null, null, 0L, null, 0L, 0L, false, 0L, -67108873, 65535);

                    Object savePrep;
                    try {
                        savePrep = store.saveSession(preparingSession);
                    } catch (Throwable error) {
                        savePrep = new Failure(error);
                    }
                    saveError = Result.exceptionOrNull(savePrep);
                    if (saveError != null) {
                        // 回滚: 恢复快照
                        repository.restoreDreamPickups(snapshot);
                        DreamSessionState failed = DreamSessionState.copy(newSession, null, 0L,
                                DreamSessionStatus.FAILED, 0L, false, null, null, "无法保存晚梦准备状态",
                                null, null, null, 0L, 0L, 0L,
                                null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L,
                                null, null, null, 0L, null, 0L, 0L, false, 0L, -265, 65535);
                        store.updateSession(newSessionId, new PlaybackStateUpdater(1, "preparing_state_persist_failed"));
                        return failed;
                    }
                    DreamSessionState savedPreparing = (DreamSessionState) savePrep;

                    // 重新读取以获取保存后的最新状态
                    DreamSessionState refreshed = store.findById(newSessionId);
                    if (refreshed != null && !refreshed.superseded && refreshed.targetPlaybackMillis == newTarget
                            && (refreshed.status == DreamSessionStatus.CREATED || refreshed.status == DreamSessionStatus.PREPARING)) {
                        try {
                            // The pickup window uses executeAtMillis from the re-read record, not
                            // from the local copy.
                            repository.schedulePickupWindow("dream", newSessionId, newTarget, refreshed.executeAtMillis);
                        } catch (Exception error) {
                            repository.restoreDreamPickups(snapshot);
                            DreamSessionState failed = DreamSessionState.copy(refreshed, null, 0L,
                                    DreamSessionStatus.FAILED, 0L, false, null, null, "无法安排晚梦取件时间",
                                    null, null, null, 0L, 0L, 0L,
                                    null, null, null, null, null, null, null, null, 0L, 0L, 0L, "pickup_schedule_failed", "pickup_schedule_failed", null, null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -335544585, 65535);
                            store.updateSession(newSessionId, new PlaybackStateUpdater(1, "pickup_schedule_failed"));
                            return failed;
                        }

                        // The claim is written only after both alarms are in place, so the service
                        // below never starts for a session lacking them.
                        if (!authPrefs.putActiveClaim("dream", new PlaybackIdentity(newTarget, newSessionId))) {
                            // 写入失败: 不启动准备服务, 回滚闹钟并恢复之前的 authority 状态
                            repository.restoreDreamPickups(snapshot);
                            authPrefs.compareAndWriteState("dream", new ActiveSession(new PlaybackIdentity(newTarget, newSessionId)), authPreEdit);

                            store.updateSession(newSessionId, new PlaybackStateUpdater(1, "boundary_authority_commit_failed"));
                            return DreamSessionState.copy(refreshed, null, 0L,
                                    DreamSessionStatus.FAILED, 0L, false, null, null, "无法保存晚梦播放边界",
                                    null, null, null, 0L, 0L, 0L,
                                    null, null, null, null, null, null, null, null, 0L, 0L, 0L,
                                    "boundary_authority_commit_failed", "boundary_authority_commit_failed", null, null, null, 0L, 0L, null, null, null, null, 0L,
                                    null, null, null, 0L, null, 0L, 0L, false, 0L, -335544585, 65535);
                        }

                        // 取消所有其它 pending session
                        cancelSupersededSessions(newSessionId);
                        // A refused service start keeps the alarms and the authority claim. The
                        // session is saved back as CREATED with service_start_deferred_to_pickup.
                        // If that save fails, the unsaved fallback is returned anyway.
                        if (!startPreparationService(savedPreparing)) {
                            // 准备服务启动失败, 回退为 CREATED 状态
                            DreamSessionState createdFallback = DreamSessionState.copy(savedPreparing, null, 0L,
                                    DreamSessionStatus.CREATED, 0L, false, null, null, "准备服务稍后会继续",
                                    null, null, null, 0L, 0L, 0L,
                                    null, null, null, null, null, null, null, null, 0L, 0L, 0L,
                                    "service_start_deferred_to_pickup", null, null, null, null, 0L, 0L, null, null, null, null, 0L,
                                    null, null, null, 0L, null, 0L, 0L, false, 0L, -67109129, 65535);
                            Object saveCreated;
                            try {
                                saveCreated = store.saveSession(createdFallback);
                            } catch (Throwable error) {
                                saveCreated = new Failure(error);
                            }
                            return (DreamSessionState) (saveCreated instanceof Failure ? createdFallback : saveCreated);
                        }
                        // On success the caller gets the record returned by the PREPARING save,
                        // not the re-read one.
                        existing = savedPreparing;
                    } else {
                        // 会话已被改写或不再可用: 回滚闹钟
                        repository.restoreDreamPickups(snapshot);
                        // The caller sees the current stored record, or the PREPARING state if the
                        // record can no longer be found.
                        if (refreshed != null) {
                            existing = refreshed;
                        } else {
                            existing = savedPreparing;
                        }
                    }
                }

                return existing;
            }
        } catch (JSONException e) {
            // JSONObject.put declares JSONException, which is why this catch exists; the exception
            // escapes unwrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * 启动准备服务并注册任务。
     *
     * @param session 当前锁定的播放会话
     * @return true=已调起前台服务, false=调起失败
     */
    public final boolean startPreparationService(DreamSessionState session) {
        try {
            AtomicReference<?> current = PreparationExecutionService.currentService;
            Intent serviceIntent = PreparationHelper.buildServiceIntent(context, DreamPreparationService.class);
            // The intent asks the service to register a job for this session. It carries the
            // session id and target time, and says no script-job handoff is expected.
            serviceIntent.setAction("cn.alravio.chenhua.action.DREAM_REGISTER_JOB");
            serviceIntent.putExtra("cn.alravio.chenhua.extra.DREAM_SESSION_ID", session.sessionId);
            serviceIntent.putExtra("cn.alravio.chenhua.extra.DREAM_TARGET_PLAYBACK_TIME", session.targetPlaybackMillis);
            serviceIntent.putExtra("cn.alravio.chenhua.extra.DREAM_EXPECT_SCRIPT_JOB_HANDOFF", false);
            // Android requires a service started this way to call startForeground shortly after it
            // starts.
            context.startForegroundService(serviceIntent);
            return true;
        } catch (Exception e) {
            String msg = e.getMessage();
            return false;
        }
    }

    /**
     * 将除指定会话外仍处于 CREATED/PREPARING/READY 的会话标记为已取代, 并取消它们的闹钟和任务。
     *
     * @param keepSessionId 要保留的 session ID（最新创建的）
     */
    public final void cancelSupersededSessions(String keepSessionId) {
        Context appContext = context;
        List<DreamSessionState> supersededSessions = new ArrayList<>();
        // Only the sessions the store returns for a limit of 10 are examined, so older pending
        // sessions are left as they are.
        for (DreamSessionState session : store.getRecentSessions(10)) {
            if (session.sessionId.equals(keepSessionId)) continue;
            if (session.superseded) continue;
            if (SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING, DreamSessionStatus.READY}).contains(session.status)) {
                supersededSessions.add(session);
            }
        }
        if (!supersededSessions.isEmpty()) {
            Iterator<DreamSessionState> it = supersededSessions.iterator();
            while (it.hasNext()) {
                DreamSessionState s = it.next();
                // If the update returns null, the listed copy is used so its id, target time and
                // job id still drive the cancellations.
                DreamSessionState updated = store.updateSession(s.sessionId, new MappingFunction(19));
                if (updated == null) updated = s;
                String sid = updated.sessionId;
                long tpm = updated.targetPlaybackMillis;
                String savedJobId = updated.scriptJobId;
                // 取消闹钟
                repository.cancelDreamAll(tpm, sid);
                try {
                    appContext.getClass();
                    // Each cleanup call has its own try. A failure is swallowed, and neither the
                    // later calls nor the next session are skipped.
                    PreparationUtils.markPreparationDone(tpm, appContext, "dream", sid);
                } catch (Throwable th) {
                }
                try {
                    int i3 = DreamJobCancellationService.DEFAULT_ID;
                    CipherUtils.cancelScheduledJobs(tpm, sid, "dream_session_superseded");
                } catch (Throwable th2) {
                }
                try {
                    int i2 = DreamJobCancellationService.DEFAULT_ID;
                    appContext.getClass();
                    CipherUtils.requestCancel(appContext, sid, savedJobId, "client_cancelled");
                } catch (Throwable th3) {
                }
                StringUtils.isBlank(savedJobId);
            }
        }
    }

    /** 原样抛出受检异常而无需声明。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
