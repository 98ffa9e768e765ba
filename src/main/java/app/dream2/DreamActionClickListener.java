/*
 * Handles the dream page's action buttons, with actionType picking the branch. Values 0 and 3
 * schedule a session after 1 or 10 minutes, and any value other than 0 to 3 schedules one after 30
 * minutes. Value 1 plays or stops the newest session and 2 cancels it; both read that session from
 * controller.repository and compare it with the run id the controller reports as playing. The
 * scheduling, start and cancel paths end by redrawing through updateDreamPage, and any Throwable
 * raised inside onClick leaves through sneakyThrow unchanged.
 */
package app.dream2;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import kotlin.NoWhenBranchMatchedException;

import app.background.BackgroundHelper;
import app.chunking.ListUtils;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.DreamJobCancellationService;
import account.preferences.MappingFunction;
import app.playback.AlarmScheduler;
import app.prep.PreparationUtils;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import app.dream.support.CipherUtils;
import app.text.StringUtils;
import app.dream.ActiveSession;
import app.dream.AbsentState;
import app.dream.ClearedState;
import app.dream.PreferenceEditor;
import app.dream.WakeStore;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public final class DreamActionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; anything outside 0 to 3, negatives included, takes the
     * 30-minute default.
     */
    public final int actionType;

    public final DreamPageController host;

    public DreamActionClickListener(DreamPageController host, int actionType) {
        this.actionType = actionType;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        try {
            final DreamPageController controller = this.host;
            switch (actionType) {
                case 0: {
                    // The toast text repeats the minute count passed here, so change the two
                    // together; cases 3 and default follow the same pattern.
                    controller.sessions.scheduleAfterMinutes(1);
                    Toast.makeText(controller.activity, "晚梦已安排，约 1 分钟后开始", Toast.LENGTH_SHORT).show();
                    controller.updateDreamPage();
                    break;
                }
                case 1: {
                    DreamSessionStore repo = controller.repository;
                    Context context = controller.activity;
                    // Only the newest session is looked at; firstOrNull gives null when the
                    // repository is empty, and every check below guards for that null.
                    DreamSessionState currentSession = (DreamSessionState) ListUtils.firstOrNull(repo.getRecentSessions(1));
                    String activeRunId = controller.getActivePlaybackRunId();
                    // When a run is playing and it belongs to the newest session, the button acts
                    // as stop and returns at once, skipping the status checks and the redraw.
                    if (!StringUtils.isNullOrEmpty(activeRunId)
                            && Intrinsics.areEqual(currentSession != null ? currentSession.sessionId : null, activeRunId)) {
                        controller.stopPlayback(true, null);
                        return;
                    }
                    // A READY session is started as a non-test dream playback that is to be marked
                    // played, carrying its target time and its sessionId as the run id.
                    if ((currentSession != null ? currentSession.status : null) == DreamSessionStatus.READY) {
                        Intent playIntent = new Intent(context, ChenhuaPlaybackService.class);
                        playIntent.putExtra("com.yixu.chenhua.extra.MARK_PLAYED", true);
                        playIntent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", currentSession.targetPlaybackMillis);
                        playIntent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "dream");
                        playIntent.putExtra("com.yixu.chenhua.extra.IS_TEST", false);
                        String runId = currentSession.sessionId;
                        playIntent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
                        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                        long target = currentSession.targetPlaybackMillis;
                        // The playback flags go into chenhua_playback before the service is
                        // started; apply() updates the in-memory preferences at once and writes to
                        // disk in the background.
                        context.getSharedPreferences("chenhua_playback", 0).edit().putBoolean("playback_active", true).putString("playback_mode", "dream").putLong("playback_target", target).putLong("playback_started_at", System.currentTimeMillis()).putString("playback_run_id", runId).apply();
                        try {
                            // Dream alarms are cancelled only once the start call returns without
                            // throwing, so a failed start leaves them armed.
                            context.startForegroundService(playIntent);
                            new AlarmScheduler(Objects.requireNonNull(context.getApplicationContext())).cancelDreamAlarms();
                            controller.updateDreamPage();
                        } catch (Exception e) {
                            e.getMessage();
                            ThreadPoolExecutor fallbackExecutor = ChenhuaPlaybackService.playbackExecutor;
                            // The failure path calls clearPlaybackState right after the flags were
                            // set above, then tells the user playback cannot start now.
                            BackgroundHelper.clearPlaybackState(context);
                            Toast.makeText(context, "晚梦暂时无法播放", Toast.LENGTH_SHORT).show();
                            controller.updateDreamPage();
                        }
                    } else if ((currentSession != null ? currentSession.status : null) == DreamSessionStatus.PLAYING) {
                        controller.stopPlayback(true, null);
                    } else {
                        Toast.makeText(context, "晚梦还在准备中", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 2: {
                    DreamSessionState current = (DreamSessionState) ListUtils.firstOrNull(controller.repository.getRecentSessions(1));
                    String activeRunId = controller.getActivePlaybackRunId();
                    // A session counts as active if its status is PLAYING or its id equals the
                    // reported run id; a null activeRunId never matches. hasActive later decides
                    // whether playback is stopped.
                    boolean hasActive = current != null && (current.status == DreamSessionStatus.PLAYING
                            || current.sessionId.equals(activeRunId));
                    // Created, preparing and ready sessions can still be cancelled even though
                    // nothing plays yet.
                    List potentiallyRunning = ListUtils.listOf(new DreamSessionStatus[]{
                            DreamSessionStatus.CREATED,
                            DreamSessionStatus.PREPARING,
                            DreamSessionStatus.READY});
                    if (current == null) {
                        Toast.makeText(controller.activity, "当前没有可取消的晚梦", Toast.LENGTH_SHORT).show();
                    } else if (hasActive || potentiallyRunning.contains(current.status)) {
                        DreamSessionState cancelled = controller.repository.updateSession(current.sessionId, new MappingFunction(20));
                        // When updateSession returns null, an EXPIRED copy carrying the string
                        // cancelled is built here, with operationEpoch one higher than current
                        // (epoch 4 becomes 5).
                        if (cancelled == null) {
                            cancelled = DreamSessionState.copy(current, null, 0L, DreamSessionStatus.EXPIRED, 0L, false, null, null, "cancelled", null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, true, current.operationEpoch + 1L, -265, 16383);
                            // Saving the fallback state is best effort; the cancellation goes on regardless.
                            try {
                                controller.repository.saveSession(cancelled);
                            } catch (Throwable e) {
                            }
                        }
                        // From here cancelled is never null; its run id and target time identify
                        // what each cleanup step below removes.
                        WakeStore wakeStore = new WakeStore(Objects.requireNonNull(controller.activity.getApplicationContext()), 2);
                        String runId = cancelled.sessionId;
                        long target = cancelled.targetPlaybackMillis;
                        // The read and the writes that follow run under WakeStore.prefsLock so
                        // they do not interleave with other holders of the lock; commit() finishes
                        // each write before the lock is released.
                        synchronized (WakeStore.prefsLock) {
                            PreferenceEditor wakeState = wakeStore.readState("dream");
                            // A state other than an active session is normalised: a cleared one
                            // only loses dream_boot_repair, an absent one is written as cleared,
                            // and any other kind throws NoWhenBranchMatchedException.
                            if (!(wakeState instanceof ActiveSession)) {
                                if (wakeState.equals(ClearedState.INSTANCE)) {
                                    ((SharedPreferences) wakeStore.storage).edit().remove("dream_boot_repair").commit();
                                } else {
                                    if (!wakeState.equals(AbsentState.INSTANCE)) {
                                        throw new NoWhenBranchMatchedException();
                                    }
                                    SharedPreferences.Editor edit = ((SharedPreferences) wakeStore.storage).edit();
                                    JSONObject jSONObject = new JSONObject().put("state", "cleared");
                                    edit.putString("dream", jSONObject.toString()).remove("dream_boot_repair").commit();
                                }
                            } else if (Intrinsics.areEqual(((ActiveSession) wakeState).identity.ownerId, runId) && ((ActiveSession) wakeState).identity.targetPlaybackMillis == target) {
                                SharedPreferences.Editor edit2 = ((SharedPreferences) wakeStore.storage).edit();
                                JSONObject jSONObject2 = new JSONObject().put("state", "cleared");
                                edit2.putString("dream", jSONObject2.toString()).remove("dream_boot_repair").commit();
                            }
                        }
                        // Alarms, the preparation marker and scheduled jobs are all addressed by
                        // the same target time and run id.
                        new AlarmScheduler(controller.activity).cancelDreamAll(target, runId);
                        Context appContext = controller.activity.getApplicationContext();
                        PreparationUtils.markPreparationDone(target, appContext, "dream", runId);
                        int jobId = DreamJobCancellationService.JOB_ID;
                        CipherUtils.cancelScheduledJobs(target, runId, "dream_user_cancelled");
                        // Unlike the play button, this stop passes false and the cancelled session
                        // instead of true and null.
                        if (hasActive) {
                            controller.stopPlayback(false, cancelled);
                        }
                        Context cancelContext = controller.activity.getApplicationContext();
                        CipherUtils.requestCancel(cancelContext, runId, cancelled.scriptJobId, "user_requested");
                        // The broadcast is limited to this app's package by setPackage and is sent
                        // before the toast and redraw.
                        controller.activity.sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(controller.activity.getPackageName()));
                        Toast.makeText(controller.activity, "已取消本次晚梦", Toast.LENGTH_SHORT).show();
                        controller.updateDreamPage();
                    } else {
                        // A session in any status outside the three above, with nothing active, is
                        // left unchanged.
                        Toast.makeText(controller.activity, "当前没有可取消的晚梦", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 3: {
                    controller.sessions.scheduleAfterMinutes(10);
                    Toast.makeText(controller.activity, "晚梦已安排，约 10 分钟后开始", Toast.LENGTH_SHORT).show();
                    controller.updateDreamPage();
                    break;
                }
                default: {
                    controller.sessions.scheduleAfterMinutes(30);
                    Toast.makeText(controller.activity, "晚梦已安排，约 30 分钟后开始", Toast.LENGTH_SHORT).show();
                    controller.updateDreamPage();
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
