/*
 * Gathers twenty no-argument callbacks behind one Action. The constructor stores a kind number and
 * three objects, and invoke switches on the kind to cast them and run that branch; kinds outside 0
 * to 18 go to the last branch. The branches cover share card unlocking, cancellation checkpoints
 * during package preparation, job store updates under a shared lock, WAV writing, playback and
 * dream session updates, account and commerce dialogs, and routine consistency checks. Several
 * branches throw PrepareTimeoutException or IllegalStateException to abort the surrounding work,
 * while others return the updated record or null. Kind 10 builds a CallbackAdapter of kind 8 to
 * stamp a run and learns through a shared flag whether the stamp was new.
 */
package app.review;

import android.content.SharedPreferences;
import android.widget.Toast;

import app.briefing.ActionDispatcher;
import app.chunking.ListUtils;
import app.config.ClipEntry;
import app.dream.AccountSession;
import app.dream.AudioPhaseGuard;
import app.dream.WakeStore;
import app.dream.DreamReadyArtifact;
import app.dream.DreamScriptClient;
import app.dream.EpochRequest;
import app.dream.EventSink;
import app.dream.GenerationPickupClaim;
import app.dream.JobStore;
import app.dream.LambdaAdapter;
import app.dream.MorningGenerationJob;
import app.dream.MorningJobState;
import app.dream.MorningRoutineRepository;
import app.dream.MorningRoutineState;
import app.dream.PcmAudio;
import app.dream.PrepareController;
import app.dream.PrepareTimeoutException;
import app.dream.PreparationObservationTarget;
import app.dream.RunLogStore;
import app.dream.ScheduleStateStore;
import app.dream.ServiceCoordinator;
import app.dream.TimeBudget;
import app.dream.WavFile;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import support.AppUtils;
import functions.Action;
import functions.Mapper;
import app.logging.Logger;
import app.morning.MorningHub;
import app.playback.ChenhuaThemes;
import app.playback.EpochEntry;
import app.playback.ManagedWorkScope;
import app.playback.MorningPrepConfig;
import app.playback.MorningRoutineSyncRequest;
import app.playback.PaymentChannelClickListener;
import app.playback.PlaybackGuardTask;
import app.playback.PlaybackSession;
import app.playback.PlaybackStateUpdater;
import app.playback.PreparationStepFunction;
import app.playback.RescueCoordinator;
import app.playback.SupportDialogClickListener;
import app.playback.ThemeApplier;
import kotlin.jvm.internal.Ref;
import app.lang.BooleanFlag;
import app.lang.IntBox;
import app.text.StringUtils;
import app.tuple.Failure;
import kotlin.Unit;
import app.ui.alert.DialogParams;
import app.ui.dialog.DialogBuilder;
import app.voice.VoicePreset;

import cn.alravio.chenhua.AccountSessionsActivity;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.CommerceEntitlementDetailActivity;
import cn.alravio.chenhua.CommerceOrdersActivity;
import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

import commerce.AlipayPaymentVerifier;
import commerce.CommerceLabels;
import commerce.CommerceSuccess;
import commerce.RightUi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

public final class TaskAction implements Action {
    /**
     * Selects the branch that invoke runs.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Shortcut for kind 8, storing the session, store and state as first, second and third.
     */
    public TaskAction(ChenhuaPlaybackService chenhuaPlaybackService, PlaybackSession playbackSession, WakeStore audioStore, DreamSessionState dreamSessionState) {
        this(playbackSession, audioStore, dreamSessionState, 8);
    }

    /**
     * Here the int kind comes last, unlike the CallbackAdapter constructor.
     */
    public TaskAction(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object invoke() {
        boolean z = false;
        // Stays null unless a branch sets it, so the branches that return it can yield null.
        Object obj2 = null;
        int i = this.kind;
        Object obj3 = this.third;
        Object obj4 = this.second;
        Object obj5 = this.first;
        switch (i) {
            case 0:
                ShareCardPresenter shareCardPresenter = (ShareCardPresenter) obj5;
                ReviewShareCardStyle reviewShareCardStyle = (ReviewShareCardStyle) obj4;
                ReviewItem reviewItem = (ReviewItem) obj3;
                // A locked style changes nothing and the branch just returns.
                if (shareCardPresenter.isShareCardStyleUnlocked(reviewShareCardStyle)) {
                    String str = reviewShareCardStyle.styleId;
                    shareCardPresenter.prefStore.saveStyleId(reviewItem.kind, str);
                    ReviewKind reviewKind = reviewItem.kind;
                    SharedPreferences.Editor editor = shareCardPresenter.prefStore.prefs.edit();
                    // Locale.ROOT keeps the key's lowercase form the same in every device locale;
                    // the stored value is the id that ShareCardStyles.findStyle resolves for this
                    // kind and id.
                    String kindKey = reviewKind.name().toLowerCase(Locale.ROOT);
                    editor.putString("recent_more_style_id_".concat(kindKey), ShareCardStyles.findStyle(reviewKind, str).styleId).apply();
                    Toast.makeText(shareCardPresenter.activity, reviewShareCardStyle.title + "已解锁", 0).show();
                    // After the id is saved, the share card dialog is opened again for the same
                    // item.
                    shareCardPresenter.showShareCardDialog(reviewItem);
                }
                return Unit.INSTANCE;
            case 1:
                TimeBudget budget = (TimeBudget) obj5;
                MorningRoutineRepository morningRoutineRepository = (MorningRoutineRepository) obj4;
                EventSink eventSink = (EventSink) obj3;
                // Steps run in order: the budget check, then the repository's result hook if one
                // is set, then the optional event sink. A cancelled sink raises
                // PrepareTimeoutException carrying the same stage label.
                budget.throwIfCancelled("morning_package_result");
                Action action = morningRoutineRepository.resultHook;
                if (action != null) {
                    action.invoke();
                }
                if (eventSink != null && eventSink.isCancelled()) {
                    throw new PrepareTimeoutException("morning_package_result", null);
                }
                return Unit.INSTANCE;
            case 2:
                TimeBudget budget2 = (TimeBudget) obj5;
                DreamScriptClient dreamScriptClient = (DreamScriptClient) obj4;
                EventSink eventSink2 = (EventSink) obj3;
                // This is the same checkpoint as kind 1, using the script client's aux hook and
                // the "dream_package_result" label.
                budget2.throwIfCancelled("dream_package_result");
                Action action2 = dreamScriptClient.auxHook;
                if (action2 != null) {
                    action2.invoke();
                }
                if (eventSink2 != null && eventSink2.isCancelled()) {
                    throw new PrepareTimeoutException("dream_package_result", null);
                }
                return Unit.INSTANCE;
            case 3:
                final JobStore jobStore = (JobStore) obj5;
                final MorningGenerationJob morningGenerationJob = (MorningGenerationJob) obj4;
                final GenerationPickupClaim generationPickupClaim = (GenerationPickupClaim) obj3;
                // Read, edit and write all happen while JobStore.lock is held, so other writers
                // that use the same lock cannot interleave and overwrite this update.
                synchronized (JobStore.lock) {
                    ArrayList mutableList = ListUtils.toMutableList(jobStore.readJobsFromFile());
                    // Scanning backwards from the end finds the last job with the same runId. For
                    // three jobs with a match at index 2, previous() returns element 2 and
                    // nextIndex() then gives 2.
                    ListIterator listIterator = mutableList.listIterator(mutableList.size());
                    int index;
                    while (true) {
                        if (!listIterator.hasPrevious()) {
                            index = -1;
                            break;
                        }
                        if (StringUtils.equal(((MorningGenerationJob) listIterator.previous()).runId, morningGenerationJob.runId)) {
                            index = listIterator.nextIndex();
                            break;
                        }
                    }
                    // When no job has this runId, the branch aborts with an IllegalStateException
                    // and writes nothing.
                    if (index < 0) {
                        throw new IllegalStateException("morning_playback_job_missing");
                    }
                    MorningGenerationJob morningGenerationJob2 = (MorningGenerationJob) mutableList.get(index);
                    // The stored job must still pass AppUtils.isPlaybackContinuation against the
                    // incoming job and the pickup claim; otherwise nothing is written.
                    if (!AppUtils.isPlaybackContinuation(morningGenerationJob2, morningGenerationJob, generationPickupClaim)) {
                        throw new IllegalStateException("morning_playback_ready_identity_changed");
                    }
                    // The stored and incoming jobs are merged, then copied as READY with the
                    // current time and the incoming job's output audio path; the trailing int
                    // selects which fields keep their merged values.
                    MorningGenerationJob morningGenerationJobCreateReadyJob = MorningGenerationJob.copyWith(jobStore.mergeJobs(morningGenerationJob2, morningGenerationJob), 0L, false, false, 0L, null, MorningJobState.READY, System.currentTimeMillis(), 0L, 0, "", null, morningGenerationJob.outputAudioPath, null, 0L, 0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0, 2147473023);
                    mutableList.set(index, morningGenerationJobCreateReadyJob);
                    // The whole list is written back, with the new job in place of the old one at
                    // the same index.
                    jobStore.writeJobs(mutableList);
                    obj2 = morningGenerationJobCreateReadyJob;
                }
                return obj2;
            case 4:
                final File file = (File) obj5;
                final float[] fArr = (float[]) obj4;
                final ServiceCoordinator serviceCoordinatorWithPlaybackContinuation = (ServiceCoordinator) obj3;
                // The float samples are wrapped as 44100 Hz two-channel PCM, and the same rate and
                // channel count are passed to writeWav so that both agree.
                final PcmAudio pcmAudio = new PcmAudio(44100, 2, fArr);
                // The deferred action refers to checkActive on the coordinator's scheduler and is
                // handed to writeWav, together with a LambdaAdapter that wraps the PCM.
                final DeferredAction checkActive = new DeferredAction(0, serviceCoordinatorWithPlaybackContinuation.scheduler, AudioPhaseGuard.class, "checkActive", "checkActive()V", 6);
                WavFile.writeWav(file, 44100, 2, pcmAudio.frameCount(), checkActive, new LambdaAdapter(0, pcmAudio), 16);
                return Unit.INSTANCE;
            case 5:
                PrepareController prepareController = (PrepareController) obj5;
                EpochRequest epochRequest = (EpochRequest) obj4;
                PreparationObservationTarget observationTarget = (PreparationObservationTarget) obj3;
                // True while the requested epoch and the observed target's experience are still
                // current.
                return prepareController.isCurrent(epochRequest.epoch, observationTarget.experience);
            case 6:
                AccountSessionsActivity accountSessionsActivity = (AccountSessionsActivity) obj5;
                AccountSession accountSession = (AccountSession) obj4;
                // The third object is the only format argument of the confirmation message.
                Object[] formatArgs = {(String) obj3};
                int i7 = AccountSessionsActivity.DEFAULT_INDEX;
                DialogBuilder builder = new DialogBuilder(accountSessionsActivity);
                builder.setTitle(R.string.account_session_revoke_confirm_title);
                String message = accountSessionsActivity.getString(R.string.account_session_revoke_confirm_message, formatArgs);
                ((DialogParams) builder.params).message = message;
                builder.setNegativeButton(android.R.string.cancel);
                // Only the positive button gets a listener, built with the account session; the
                // cancel button has none.
                builder.setPositiveButton(R.string.account_session_revoke, new SupportDialogClickListener(accountSessionsActivity, accountSession, 2));
                builder.show();
                return Unit.INSTANCE;
            case 7:
                PlaybackSession protectedSession = (PlaybackSession) obj5;
                ManagedWorkScope managedWorkScope = (ManagedWorkScope) obj4;
                ChenhuaPlaybackService chenhuaPlaybackService = (ChenhuaPlaybackService) obj3;
                ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
                // The protected flag is set and onDone runs before the activity check, so both
                // happen even when the check fails and the exception below is thrown.
                protectedSession.preparationProtected = true;
                managedWorkScope.onDone.invoke();
                if (chenhuaPlaybackService.isSessionActive(protectedSession)) {
                    return Unit.INSTANCE;
                }
                throw new PrepareTimeoutException("playback_preparation_protection", null);
            case 8:
                PlaybackSession playbackSession = (PlaybackSession) obj5;
                WakeStore audioStore = (WakeStore) obj4;
                DreamSessionState sourceState = (DreamSessionState) obj3;
                ThreadPoolExecutor threadPoolExecutor2 = ChenhuaPlaybackService.playbackExecutor;
                // Loads the stored ready artifact by the source state's session id and returns
                // what validateDreamArtifact makes of it, given the session and the state.
                return ChenhuaPlaybackService.validateDreamArtifact(playbackSession, audioStore.loadDreamReady(sourceState.sessionId), sourceState);
            case 9:
                DreamSessionStore dreamSessionStore = (DreamSessionStore) obj5;
                DreamSessionState dreamSessionState2 = (DreamSessionState) obj4;
                String str2 = (String) obj3;
                ThreadPoolExecutor threadPoolExecutor3 = ChenhuaPlaybackService.playbackExecutor;
                // Updates the stored session through a PlaybackStateUpdater that carries the given
                // string, and returns updateSession's result.
                return dreamSessionStore.updateSession(dreamSessionState2.sessionId, new PlaybackStateUpdater(0, str2));
            case 10:
                ChenhuaPlaybackService chenhuaPlaybackService2 = (ChenhuaPlaybackService) obj5;
                String str3 = (String) obj4;
                String str4 = (String) obj3;
                ThreadPoolExecutor threadPoolExecutor4 = ChenhuaPlaybackService.playbackExecutor;
                RunLogStore runLogStore = new RunLogStore(Objects.requireNonNull(chenhuaPlaybackService2.getApplicationContext()));
                // The flag starts false, and CallbackAdapter kind 8 sets it only when it stamps a
                // run that has no earlier failure time, so the event below is appended only when
                // this call did the stamping.
                final BooleanFlag booleanFlag = new BooleanFlag(0);
                runLogStore.updateRun(str3, new CallbackAdapter(booleanFlag, 8, str4));
                if (booleanFlag.value) {
                    runLogStore.appendEvent(str3, "mainline_failed_at_playback", str4);
                }
                return Unit.INSTANCE;
            case 11:
                DreamSessionStore dreamSessionStore2 = (DreamSessionStore) obj5;
                final Ref.ObjectRef artwork = (Ref.ObjectRef) obj4;
                final DreamReadyArtifact dreamReadyArtifact = (DreamReadyArtifact) obj3;
                ThreadPoolExecutor threadPoolExecutor5 = ChenhuaPlaybackService.playbackExecutor;
                // The session id is read from the Ref when the action runs, so a state placed in
                // the Ref after construction decides which session is updated.
                return dreamSessionStore2.updateSession(((DreamSessionState) artwork.element).sessionId, new ActionDispatcher(8, dreamReadyArtifact));
            case 12:
                JobStore jobStore2 = (JobStore) obj5;
                final MorningGenerationJob morningGenerationJob3 = (MorningGenerationJob) obj4;
                final Mapper mapper = (Mapper) obj3;
                ThreadPoolExecutor threadPoolExecutor6 = ChenhuaPlaybackService.playbackExecutor;
                // Returns the updated job; when updateJob finds none, the branch logs a warning
                // and returns null instead of throwing, unlike kind 3.
                final MorningGenerationJob job = jobStore2.updateJob(morningGenerationJob3.runId, mapper);
                if (job != null) {
                    return job;
                }
                Logger.warn("morning_playback_job_missing");
                return obj2;
            case 13:
                final VoicePreset voicePreset = (VoicePreset) obj5;
                final CommerceEntitlementDetailActivity commerceEntitlementDetailActivity = (CommerceEntitlementDetailActivity) obj4;
                final VoicePreset voicePreset2 = (VoicePreset) obj3;
                int i2 = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                // The first preset takes priority over the second; when both are null, only the
                // toast and the refresh run.
                if (voicePreset != null) {
                    ShareSettingsStore shareSettingsStore = new ShareSettingsStore(commerceEntitlementDetailActivity, 6);
                    // The preset id replaces one field of the loaded share config; the trailing
                    // int keeps the other fields as they were.
                    shareSettingsStore.saveConfig(ClipEntry.copy(shareSettingsStore.loadConfig(), voicePreset.id, null, null, 0, 0L, 62));
                } else if (voicePreset2 != null) {
                    MorningHub morningHub = new MorningHub(commerceEntitlementDetailActivity, 17);
                    final MorningPrepConfig morningPrepConfigCopy = MorningPrepConfig.copy(morningHub.loadMorningConfig(), voicePreset2.id, null, null, 0, null, null, null, false, 0, 0, false, 0L, 0L, false, null, 65534);
                    // Any throwable from persistConfig is caught, so the toast and refresh below
                    // still run.
                    try {
                        morningHub.persistConfig(morningPrepConfigCopy);
                    } catch (Throwable th) {
                    }
                }
                Toast.makeText(commerceEntitlementDetailActivity, R.string.commerce_rights_action_saved, 0).show();
                commerceEntitlementDetailActivity.refresh();
                return Unit.INSTANCE;
            case 14:
                ShareSettingsStore shareSettingsStore2 = (ShareSettingsStore) obj5;
                RightUi rightUi = (RightUi) obj4;
                CommerceEntitlementDetailActivity commerceEntitlementDetailActivity2 = (CommerceEntitlementDetailActivity) obj3;
                int i3 = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                String str5 = rightUi.access.code;
                // Only codes present in ChenhuaThemes.lightThemes are accepted; any other code
                // reaches throwIllegalArgument with "unknown_theme_code" and nothing is saved.
                if (ChenhuaThemes.lightThemes.containsKey(str5)) {
                    shareSettingsStore2.prefs.edit().putString("selected_theme_code", str5).apply();
                    // The code is saved first, then the global theme and this activity's theme are
                    // applied.
                    ThemeApplier.applyGlobalTheme(commerceEntitlementDetailActivity2);
                    ThemeApplier.applyTheme(commerceEntitlementDetailActivity2);
                    Toast.makeText(commerceEntitlementDetailActivity2, R.string.commerce_rights_action_saved, 0).show();
                    commerceEntitlementDetailActivity2.refresh();
                    return Unit.INSTANCE;
                }
                androidx.activity.e_2.throwIllegalArgument("unknown_theme_code");
                return obj2;
            case 15:
                CommerceOrdersActivity commerceOrdersActivity = (CommerceOrdersActivity) obj5;
                CommerceSuccess commerceSuccess = (CommerceSuccess) obj4;
                String str6 = (String) obj3;
                int i4 = CommerceOrdersActivity.DEFAULT_INDEX;
                // Passes the success result and the string straight to loadOrders.
                commerceOrdersActivity.loadOrders(commerceSuccess, str6);
                return Unit.INSTANCE;
            case 16:
                final ArrayList arrayList3 = (ArrayList) obj5;
                final CommerceOrdersActivity commerceOrdersActivity2 = (CommerceOrdersActivity) obj4;
                final CommerceSuccess commerceSuccess2 = (CommerceSuccess) obj3;
                int i5 = CommerceOrdersActivity.DEFAULT_INDEX;
                // A single verifier starts the action directly; an empty list or several verifiers
                // open a chooser dialog instead.
                if (arrayList3.size() == 1) {
                    commerceOrdersActivity2.startAction(commerceSuccess2, (AlipayPaymentVerifier) ListUtils.first(arrayList3));
                } else {
                    final ArrayList arrayList4 = new ArrayList(ListUtils.collectionSizeOrDefault(arrayList3));
                    Iterator it = arrayList3.iterator();
                    while (it.hasNext()) {
                        ((AlipayPaymentVerifier) it.next()).getClass();
                        SimpleDateFormat simpleDateFormat2 = CommerceLabels.dateFormat;
                        // Labels are added one per verifier in list order, each built by
                        // paymentLabel with "alipay", so a clicked position matches the list given
                        // to the listener.
                        arrayList4.add(CommerceLabels.paymentLabel(commerceOrdersActivity2, "alipay"));
                    }
                    DialogBuilder dialogBuilder = new DialogBuilder(commerceOrdersActivity2);
                    dialogBuilder.setTitle(R.string.commerce_restore_select_payment_method);
                    String[] strArr = (String[]) arrayList4.toArray(new String[0]);
                    PaymentChannelClickListener paymentChannelClickListener = new PaymentChannelClickListener(commerceOrdersActivity2, commerceSuccess2, arrayList3);
                    DialogParams params = (DialogParams) dialogBuilder.params;
                    params.items = strArr;
                    params.itemClickListener = paymentChannelClickListener;
                    dialogBuilder.setNegativeButton(R.string.commerce_close);
                    dialogBuilder.show();
                }
                return Unit.INSTANCE;
            case 17:
                // Returns true when MainActivity.isSameRequest reports a different request,
                // because its result is negated.
                return Boolean.valueOf(!MainActivity.isSameRequest((MainActivity) obj5, (MorningRoutineSyncRequest) obj4, (IntBox) obj3));
            case 18:
                final RescueCoordinator rescueCoordinator = (RescueCoordinator) obj5;
                final MorningGenerationJob morningGenerationJob4 = (MorningGenerationJob) obj4;
                final PreparationStepFunction preparationStepFunction = (PreparationStepFunction) obj3;
                Object result;
                try {
                    // The check on the current request runs first, and any throw is caught as a
                    // Failure instead of propagating.
                    preparationStepFunction.invoke("morning_routine_request_current");
                    result = Unit.INSTANCE;
                } catch (Throwable th2) {
                    result = new Failure(th2);
                }
                boolean z2 = result instanceof Failure;
                // The routine state is read from ScheduleStateStore even when the check failed;
                // the result is then false in any case.
                final MorningRoutineState routineState = new ScheduleStateStore(Objects.requireNonNull(rescueCoordinator.getApplicationContext()), 1).getRoutineState();
                // Gives true only when the check passed, the routine is desired enabled with no
                // pending disable, and its id, version and config snapshot all equal the job's;
                // any mismatch gives false.
                if (!z2 && routineState.enabledDesired && !routineState.pendingDisable && StringUtils.equal(routineState.routineId, morningGenerationJob4.routineId) && routineState.routineVersion == morningGenerationJob4.routineVersion && StringUtils.equal(routineState.configSnapshot, morningGenerationJob4.configSnapshot)) {
                    z = true;
                }
                return Boolean.valueOf(z);
            default:
                androidx.fragment.app.n_2 n_2Var = (androidx.fragment.app.n_2) obj5;
                EpochEntry epochEntry = (EpochEntry) obj4;
                PlaybackGuardTask playbackGuardTask = (PlaybackGuardTask) obj3;
                // The holder's stored entry is cleared only when it is still this same instance,
                // so a newer entry stored in the meantime is kept; the guard task runs in both
                // cases.
                if (epochEntry == n_2Var.b) {
                    n_2Var.b = null;
                }
                playbackGuardTask.invoke();
                return Unit.INSTANCE;
        }
    }
}
