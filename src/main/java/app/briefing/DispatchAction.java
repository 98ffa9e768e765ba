/*
 * Packs many small callbacks into one Action type: the integer kind picks a branch of invoke, and
 * captured and argument carry the two values that branch reads, cast to the types it expects. The
 * branches cover music and theme settings on the main screen, cancellation checkpoints, audio
 * preparation and a Wi-Fi lock for background playback, service cleanup after playback, navigation
 * among the commerce screens, preview buttons, a purchase-rules dialog, a reference-counted cache
 * release, an OEM guide flag and a consent withdrawal prompt. Nothing is shared between instances.
 * Each branch works only on the objects handed to the constructor.
 */
package app.briefing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.widget.TextView;

import app.chunking.ListUtils;
import app.chunking.MapUtils;
import app.compliance.BuiltDialog;
import app.dream.AudioMixSettings;
import app.dream.AudioPhaseGuard;
import app.dream.CacheConfig;
import app.dream.EventTelemetry;
import app.dream.ItemMapper;
import app.dream.MorningRoutineRepository;
import app.dream.PcmAudio;
import app.dream.ServiceCoordinator;
import app.dream.TimeBudget;
import app.dream.WavFile;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import app.dream.support.PayHelper;
import app.net.RequestExecutor;
import app.playback.AlarmScheduler;
import app.playback.BackgroundAudioExecutor;
import app.playback.ChenhuaThemes;
import app.playback.DreamPreparer;
import app.playback.EntitlementPreviewErrorHandler;
import app.playback.ExecutionProtector;
import app.playback.MainPrivacyController;
import app.playback.MorningPrepConfig;
import app.playback.EntitlementStep;
import app.playback.PlaybackSession;
import app.playback.PreparationHelper;
import app.playback.ProductActivityProvider;
import app.playback.ProductPreviewErrorHandler;
import app.playback.MainActivityAction;
import app.playback.ThemeApplier;
import app.reload.ResumeReloadScheduler;
import app.review.DeferredAction;
import app.ui.StatusPanel;
import app.voice.BgmEntry;
import app.voice.BgmTrack;
import app.voice.VoicePreset;

import app.cache.CacheEntry;

import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.CommerceContentActivity;
import cn.alravio.chenhua.CommerceEntitlementCategoryActivity;
import cn.alravio.chenhua.CommerceEntitlementDetailActivity;
import cn.alravio.chenhua.CommerceOrderDetailActivity;
import cn.alravio.chenhua.CommerceOrdersActivity;
import cn.alravio.chenhua.CommercePaymentStatusActivity;
import cn.alravio.chenhua.CommercePlusActivity;
import cn.alravio.chenhua.CommerceProductActivity;
import cn.alravio.chenhua.CommercePurchaseActivity;
import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

import commerce.AccessRight;
import commerce.BoundaryEntry;
import commerce.ByteFormatter;
import commerce.Category;
import commerce.CommerceAccessUi;
import commerce.CommerceCatalogProduct;
import commerce.CommerceDestination;
import commerce.CommerceRightsCategoryUi;
import commerce.CommerceSuccess;
import commerce.EntitlementKind;
import commerce.PaymentHelper;
import commerce.PresentationCatalog;
import commerce.RightUi;

import app.ui.alert.DialogParams;

import functions.Action;
import functions.Mapper;

import media.cache.AudioPlayer;

import app.text.StringUtils;

import app.theme.ThemeOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callers build one instance per callback and run it later through invoke. Apart from the cast in
 * branch 25, each branch returns kotlin.Unit, a built result or whatever the called method
 * returns.
 */
public final class DispatchAction implements Action {
    /**
     * Selects the branch in invoke. Values 0 to 27 each have their own case, and any other value
     * falls through to the privacy-withdrawal dialog in the default branch.
     */
    public final int kind;
    /**
     * The first value the chosen branch uses. Its type depends on kind, and a mismatch fails with
     * ClassCastException on the branch's first cast.
     */
    public final Object captured;
    /**
     * The second value the chosen branch uses, typed by kind in the same way as captured.
     */
    public final Object argument;

    /**
     * The argument order is captured, kind, argument, but the fields are assigned by name, so the
     * order of the assignments has no effect.
     */
    public DispatchAction(Object captured, int kind, Object argument) {
        this.kind = kind;
        this.captured = captured;
        this.argument = argument;
    }

    /**
     * Runs only the branch chosen by kind. No branch keeps state in this object between calls, so
     * invoking it again repeats the same work.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                androidx.emoji2.text.t_2 holder = (androidx.emoji2.text.t_2) this.captured;
                BgmEntry entry = (BgmEntry) this.argument;
                MainPrivacyController mainPrivacyController = (MainPrivacyController) holder.d;
                // Saves a copy of the current routine with the chosen BGM entry id in one slot and
                // the other slots passed as null, zero or false. The result is persisted before
                // the reload, editor and home panel below are touched, so they all read the new
                // selection.
                mainPrivacyController.persistSettings(MorningPrepConfig.copy(mainPrivacyController.activity.currentRoutine, null, entry.id, null, 0, null, null, null, false, 0, 0, false, 0L, 0L, false, null, 65533));
                MainActivity mainActivity = mainPrivacyController.activity;
                int i = MainActivity.DEFAULT_STATE;

                ResumeReloadScheduler resumeReloadScheduler = mainActivity.routineConfigRescheduler;
                // Each of the three controllers must already be set on the activity. If one is
                // missing, the call throws with that controller's name, and the steps after it are
                // skipped even though the settings are already saved.
                if (resumeReloadScheduler == null) {
                    StringUtils.throwUninitialized("routineConfigRescheduler");
                    throw null;
                }
                // Schedules a reload from the routine that was just saved, passing along the
                // activity's current rescheduling flag.
                resumeReloadScheduler.scheduleReload(mainActivity.currentRoutine, mainActivity.isRescheduling);

                RoutineEditorController routineEditorController = mainActivity.routineEditorController;
                if (routineEditorController == null) {
                    StringUtils.throwUninitialized("routineEditorController");
                    throw null;
                }
                // Refreshes the editor's BGM display so it shows the newly selected entry.
                routineEditorController.refreshBgm();

                StatusPanel statusPanel = mainActivity.homePageController;
                if (statusPanel != null) {
                    // Only the success path returns Unit. When homePageController is null, control
                    // reaches the uninitialized error below.
                    statusPanel.updateVoiceMix();
                    return kotlin.Unit.INSTANCE;
                }
                StringUtils.throwUninitialized("homePageController");
                throw null;
            }
            case 1: {
                RequestExecutor requestExecutor = (RequestExecutor) this.captured;
                ThemeOption selection = (ThemeOption) this.argument;
                MainActivity activity = (MainActivity) requestExecutor.store;
                // Theme choice is kept in its own preferences file under the key
                // selected_theme_code, apart from other settings. Mode 0 is the private mode.
                SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("chenhua_theme_preferences", 0);
                String selectedCode = selection.entitlement.contentCode;
                // Only codes listed in ChenhuaThemes.lightThemes are accepted. Any other code
                // takes the unknown_theme_code path, and nothing is written or applied.
                if (ChenhuaThemes.lightThemes.containsKey(selectedCode)) {
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the appliers called next already see the new code.
                    sp.edit().putString("selected_theme_code", selectedCode).apply();
                    ThemeApplier.applyGlobalTheme(activity);
                    ThemeApplier.applyTheme(activity);
                    // The settings summary is refreshed on the activity held by the second
                    // captured object, which may differ from the store's activity.
                    MainActivity hostActivity = ((MainPrivacyController) requestExecutor.aux).activity;
                    int i = MainActivity.DEFAULT_STATE;
                    hostActivity.refreshSettingsSummary();
                    return kotlin.Unit.INSTANCE;
                }
                androidx.activity.e_2.throwIllegalArgument("unknown_theme_code");
                return null;
            }
            case 2: {
                TimeBudget budget = (TimeBudget) this.captured;
                MorningRoutineRepository repository = (MorningRoutineRepository) this.argument;
                // The cancellation check runs first, so a cancelled budget throws and the UI
                // result hook never sees a result for that occurrence.
                budget.throwIfCancelled("morning_occurrence_result_commit");
                Action uiResultHook = repository.resultHook;
                // The hook is optional. When it is null, the commit simply returns Unit.
                if (uiResultHook != null) {
                    uiResultHook.invoke();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                Iterable cacheFiles = (List) this.captured;
                ServiceCoordinator coordinator = (ServiceCoordinator) this.argument;
                // Builds one output per input file, in the same order, and starts the list at the
                // input's size when that is known.
                ArrayList results = new ArrayList<>(ListUtils.collectionSizeOrDefault(cacheFiles));
                for (File cacheFile : (Iterable<File>) cacheFiles) {
                    PcmAudio pcmAudio;
                    try {
                        // Each audio step gets its own checkActive guard built on the
                        // coordinator's scheduler. The last constructor number differs for each
                        // step, so every step can stop the work if the phase is no longer active.
                        pcmAudio = WavFile.readWav(cacheFile, new DeferredAction(0, coordinator.scheduler, AudioPhaseGuard.class, "checkActive", "checkActive()V", 13));
                    } catch (IllegalArgumentException e) {
                        // A null message is treated as empty. It then matches neither known text
                        // and is rethrown, so only the two format errors named below take the
                        // fallback path.
                        String message = e.getMessage();
                        if (message == null) {
                            message = "";
                        }

                        if (!StringUtils.contains(message, "not a standard WAV", false) && !StringUtils.contains(message, "must be 16-bit PCM WAV", false)) {
                            // Any other argument error, such as a corrupt file, propagates and
                            // stops the whole batch. No partial list is returned.
                            throw e;
                        }
                        // Not a plain 16-bit PCM WAV: decode it through the fallback path
                        pcmAudio = (PcmAudio) coordinator.metrics.invoke(cacheFile, new DeferredAction(0, coordinator.scheduler, AudioPhaseGuard.class, "checkActive", "checkActive()V", 14));
                    }
                    // Every track, however it was decoded, is converted to stereo at 44100 Hz and
                    // peak-normalized before scaling, so all outputs share one format and level.
                    PcmAudio normalized = PcmAudio.normalizePeak(pcmAudio.toStereo44100(new DeferredAction(0, coordinator.scheduler, AudioPhaseGuard.class, "checkActive", "checkActive()V", 10)), new DeferredAction(0, coordinator.scheduler, AudioPhaseGuard.class, "checkActive", "checkActive()V", 11));
                    AudioMixSettings mixSettings = coordinator.stateStore.settings;
                    DeferredAction scaleCheck = new DeferredAction(0, coordinator.scheduler, AudioPhaseGuard.class, "checkActive", "checkActive()V", 12);
                    // Fixed gain of -1 dB
                    results.add(normalized.scale((float) Math.pow(10.0d, -0.05000000074505806d), scaleCheck));
                }
                return results;
            }
            case 4: {
                PcmAudio pcmAudio = (PcmAudio) this.captured;
                ServiceCoordinator coordinator = (ServiceCoordinator) this.argument;
                // Prepares a single decoded clip the same way as the list branch: stereo at 44100
                // Hz, then peak-normalized, with a separate guard for each step but no extra gain.
                return PcmAudio.normalizePeak(pcmAudio.toStereo44100(new DeferredAction(0, coordinator.scheduler, AudioPhaseGuard.class, "checkActive", "checkActive()V", 7)), new DeferredAction(0, coordinator.scheduler, AudioPhaseGuard.class, "checkActive", "checkActive()V", 8));
            }
            case 5: {
                TimeBudget handoffBudget = (TimeBudget) this.captured;
                TimeBudget coordinatorBudget = (TimeBudget) this.argument;
                // The handoff budget's cancellation check runs before the coordinator's
                // checkpoint. A cancelled handoff therefore throws before the audio owner is
                // recorded as complete.
                handoffBudget.throwIfCancelled("complete_audio_handoff");
                coordinatorBudget.checkpoint("complete_audio_owner");
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                Context context = (Context) this.captured;
                String reason = (String) this.argument;
                // The PowerManager is cast only if the service has that type. Otherwise the three
                // power fields are logged as null instead of failing.
                Object systemService = context.getSystemService("power");
                PowerManager pm = systemService instanceof PowerManager ? (PowerManager) systemService : null;

                // Registering a null receiver for the sticky battery broadcast returns the last
                // battery intent without subscribing. The result can be null, in which case
                // batteryPlugged is logged as null.
                Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));

                // Logs one device_state event under the given reason. The plugged extra defaults
                // to 0 when absent, which is also the Android value for running on battery.
                EventTelemetry.recordEventWithFields(reason, "device_state", MapUtils.mapOf(new app.tuple.Pair("interactive", pm != null ? Boolean.valueOf(pm.isInteractive()) : null), new app.tuple.Pair("deviceIdle", pm != null ? Boolean.valueOf(pm.isDeviceIdleMode()) : null), new app.tuple.Pair("powerSave", pm != null ? Boolean.valueOf(pm.isPowerSaveMode()) : null), new app.tuple.Pair("batteryPlugged", intent != null ? Integer.valueOf(intent.getIntExtra("plugged", 0)) : null)));
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                WifiManager wifiManager = (WifiManager) this.captured;
                BackgroundAudioExecutor audioExecutor = (BackgroundAudioExecutor) this.argument;
                // The lock tag is the package name with an audio_execution_wifi suffix, so it can
                // be told apart from other locks when system state is inspected.
                WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(3, audioExecutor.appContext.getPackageName() + ":audio_execution_wifi");
                // With reference counting off, one release frees the lock however many times
                // acquire was called. The caller that receives the returned lock owns it and must
                // release it.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                    return wifiLock;
                } catch (Throwable e) {
                    // If acquire fails, the lock is released when held, and any error from that
                    // release is swallowed so the original exception is the one rethrown.
                    try {
                        if (wifiLock.isHeld()) {
                            wifiLock.release();
                        }
                    } catch (Throwable ignored) {
                    }
                    throw e;
                }
            }
            case 8: {
                ChenhuaPlaybackService playbackService = (ChenhuaPlaybackService) this.captured;
                String reason = (String) this.argument;
                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                AlarmScheduler alarmReceiver = new AlarmScheduler(Objects.requireNonNull(playbackService.getApplicationContext()));
                String runId = playbackService.currentRunId;
                // Cancels every morning alarm for the service's current target time and run id
                // before rescheduling, so the old alarms cannot fire alongside the new ones.
                alarmReceiver.cancelMorningAll(playbackService.currentTargetMillis, runId);
                Object outcome;
                try {
                    Context appContext = playbackService.getApplicationContext();
                    // Any exception from scheduling is caught and wrapped as a failure result, so
                    // this branch always returns Unit and never throws from the scheduling step.
                    outcome = PreparationHelper.scheduleMorningRoutine(appContext, reason);
                } catch (Throwable e) {
                    outcome = new app.tuple.Failure(e);
                }
                Throwable error = app.tuple.Result.exceptionOrNull(outcome);
                if (error != null) {
                    error.getMessage();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 9: {
                ChenhuaPlaybackService playbackService = (ChenhuaPlaybackService) this.captured;
                PlaybackSession session = (PlaybackSession) this.argument;
                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                // Records a ready-artifact failure for this session with the reason
                // playback_pickup_failed.
                playbackService.recordReadyArtifactFailure(session, "playback_pickup_failed");
                return kotlin.Unit.INSTANCE;
            }
            case 10: {
                DreamSessionStore sessionStore = (DreamSessionStore) this.captured;
                String sessionId = (String) this.argument;
                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                // Updates the session with this id through the given mapper and returns whatever
                // the store's update returns.
                return sessionStore.updateSession(sessionId, new ItemMapper(22));
            }
            case 11: {
                DreamSessionStore sessionStore = (DreamSessionStore) this.captured;
                DreamSessionState sessionState = (DreamSessionState) this.argument;
                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                // Like the branch above, but the session id is read from the state object and a
                // different mapper is used.
                return sessionStore.updateSession(sessionState.sessionId, new ItemMapper(23));
            }
            case 12: {
                Context playbackService = (ChenhuaPlaybackService) this.captured;
                DreamSessionState sessionState = (DreamSessionState) this.argument;
                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                Context appContext = playbackService.getApplicationContext();
                // Deletes the cached dream_package_parts entry keyed by the session's script job
                // id, then tells listeners that the dream state changed.
                PayHelper.deleteCacheEntry(appContext, "dream_package_parts", sessionState.scriptJobId);
                // setPackage limits the broadcast to this app's own package, so only its receivers
                // get the state-change notice.
                playbackService.sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(playbackService.getPackageName()));
                return kotlin.Unit.INSTANCE;
            }
            case 13: {
                CommerceBaseActivity activity = (CommerceContentActivity) this.captured;
                CommerceRightsCategoryUi categoryUi = (CommerceRightsCategoryUi) this.argument;
                int i = CommerceContentActivity.DEFAULT_STATE;
                Category category = categoryUi.category;
                // Opens the category screen with the category code under the extra
                // commerce_rights_category.
                Intent intent = new Intent(activity, CommerceEntitlementCategoryActivity.class)
                        .putExtra("commerce_rights_category", category.code);
                activity.launchIntent(intent);
                return kotlin.Unit.INSTANCE;
            }
            case 14: {
                CommerceEntitlementCategoryActivity activity = (CommerceEntitlementCategoryActivity) this.captured;
                RightUi rightUi = (RightUi) this.argument;
                int i = CommerceEntitlementCategoryActivity.DEFAULT_STATE;
                CommerceAccessUi access = rightUi.access;
                Intent intent;
                // Rights of the PLUS kind open the product page keyed by the access code. Every
                // other kind opens the entitlement detail screen with the screen's current
                // category and the right code.
                if (access.source == EntitlementKind.PLUS) {
                    String productCode = access.code;
                    intent = new Intent(activity, CommerceProductActivity.class).putExtra("commerce_content_code", productCode);
                } else {
                    Category category = (Category) activity.categoryHolder.getValue();
                    String rightCode = access.code;
                    intent = new Intent(activity, CommerceEntitlementDetailActivity.class)
                            .putExtra("commerce_right_category", category.code).putExtra("commerce_right_code", rightCode);
                }
                activity.launchIntent(intent);
                return kotlin.Unit.INSTANCE;
            }
            case 15: {
                Action isPlaying = (Action) this.captured;
                CommerceEntitlementDetailActivity activity = (CommerceEntitlementDetailActivity) this.argument;
                int i = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                // Reads the current playing state through the captured action. The cast to Boolean
                // fails if that action returns anything else.
                boolean playing = (Boolean) isPlaying.invoke();
                TextView previewButton = activity.previewButton;
                // The button may not exist yet. In that case the label update is skipped instead
                // of throwing.
                if (previewButton != null) {
                    previewButton.setText(playing ? R.string.commerce_rights_preview_stop : R.string.commerce_rights_preview_play);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 16: {
                CommerceEntitlementDetailActivity activity = (CommerceEntitlementDetailActivity) this.captured;
                BgmTrack track = (BgmTrack) this.argument;
                int i = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                // Starts or stops the BGM preview under the key commerce-bgm. The step and error
                // handlers are bound to this activity.
                return ((AudioPlayer) activity.playerValue.getValue()).togglePreview("commerce-bgm", 0, track, new EntitlementStep(activity, 1), new EntitlementPreviewErrorHandler(activity, 0));
            }
            case 17: {
                CommerceDestination destination = (CommerceDestination) this.captured;
                CommerceBaseActivity activity = (CommerceOrderDetailActivity) this.argument;
                int i = CommerceOrderDetailActivity.DEFAULT_FLAGS;
                // Chooses a screen by destination. The ByteFormatter instance opens the Plus page,
                // an AccessRight opens its entitlement detail, and the BoundaryEntry instance
                // opens the content page. Any other destination throws, and nothing is launched.
                if (destination.equals(ByteFormatter.INSTANCE)) {
                    activity.launchIntent(new Intent(activity, CommercePlusActivity.class));
                } else if (destination instanceof AccessRight) {
                    AccessRight right = (AccessRight) destination;
                    Category category = right.category;
                    String rightCode = right.code;
                    Intent intent = new Intent(activity, CommerceEntitlementDetailActivity.class)
                            .putExtra("commerce_right_category", category.code).putExtra("commerce_right_code", rightCode);
                    activity.launchIntent(intent);
                } else {
                    if (!destination.equals(BoundaryEntry.INSTANCE)) {
                        androidx.activity.e_2.throwNoWhenBranchMatched();
                        return null;
                    }
                    activity.launchIntent(new Intent(activity, CommerceContentActivity.class));
                }
                return kotlin.Unit.INSTANCE;
            }
            case 18: {
                CommerceOrdersActivity activity = (CommerceOrdersActivity) this.captured;
                CommerceSuccess commerceSuccess = (CommerceSuccess) this.argument;
                int i = CommerceOrdersActivity.DEFAULT_INDEX;
                // Reloads the order list from the successful result, passing null as the second
                // argument.
                activity.loadOrders(commerceSuccess, null);
                return kotlin.Unit.INSTANCE;
            }
            case 19: {
                CommerceDestination destination = (CommerceDestination) this.captured;
                CommercePaymentStatusActivity activity = (CommercePaymentStatusActivity) this.argument;
                Set set = CommercePaymentStatusActivity.pendingStatuses;
                // Uses the same destination choice as the order-detail branch. Unlike that branch,
                // it finishes the payment status screen after launching, so going back does not
                // return to it.
                if (destination.equals(ByteFormatter.INSTANCE)) {
                    activity.launchIntent(new Intent(activity, CommercePlusActivity.class));
                } else if (destination instanceof AccessRight) {
                    AccessRight right = (AccessRight) destination;
                    Category category = right.category;
                    String rightCode = right.code;
                    Intent intent = new Intent(activity, CommerceEntitlementDetailActivity.class)
                            .putExtra("commerce_right_category", category.code).putExtra("commerce_right_code", rightCode);
                    activity.launchIntent(intent);
                } else {
                    if (!destination.equals(BoundaryEntry.INSTANCE)) {
                        androidx.activity.e_2.throwNoWhenBranchMatched();
                        return null;
                    }
                    activity.launchIntent(new Intent(activity, CommerceContentActivity.class));
                }
                activity.finish();
                return kotlin.Unit.INSTANCE;
            }
            case 20: {
                CommerceBaseActivity activity = (CommercePlusActivity) this.captured;
                CommerceCatalogProduct product = (CommerceCatalogProduct) this.argument;
                int i = CommercePlusActivity.NO_FLAGS;
                // Opens the product screen for the selected product, passing its id under
                // commerce_product_id.
                activity.launchIntent(new Intent(activity, CommerceProductActivity.class).putExtra("commerce_product_id", product.id));
                return kotlin.Unit.INSTANCE;
            }
            case 21: {
                CommerceProductActivity activity = (CommerceProductActivity) this.captured;
                VoicePreset preset = (VoicePreset) this.argument;
                int i = CommerceProductActivity.STABILITY;
                AudioPlayer audioPlayer = (AudioPlayer) activity.controllerLazy.getValue();
                // Toggles the preview of the preset's voice sample under the key product-voice.
                // The provider and error handler numbers here differ from those used for BGM on
                // the same screen.
                return audioPlayer.togglePreview("product-voice", 0, preset.previewSource, new ProductActivityProvider(activity, 2), new ProductPreviewErrorHandler(activity, 0));
            }
            case 22: {
                CommerceProductActivity activity = (CommerceProductActivity) this.captured;
                BgmTrack track = (BgmTrack) this.argument;
                int i = CommerceProductActivity.STABILITY;
                AudioPlayer audioPlayer = (AudioPlayer) activity.controllerLazy.getValue();
                // Toggles the BGM preview under the key product-bgm. The controller shared with
                // the voice preview is read from the same lazy holder.
                return audioPlayer.togglePreview("product-bgm", 0, track, new ProductActivityProvider(activity, 3), new ProductPreviewErrorHandler(activity, 1));
            }
            case 23: {
                Action isPlaying = (Action) this.captured;
                CommerceProductActivity activity = (CommerceProductActivity) this.argument;
                int i = CommerceProductActivity.STABILITY;
                // Works like the entitlement detail branch, but uses the product screen's play
                // button and the product preview labels.
                boolean playing = (Boolean) isPlaying.invoke();
                TextView previewButton = activity.playButton;
                if (previewButton != null) {
                    previewButton.setText(playing ? R.string.commerce_product_preview_stop : R.string.commerce_product_preview_play);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 24: {
                Context activity = (CommercePurchaseActivity) this.captured;
                Object[] formatArgs = new Object[2];
                CommerceCatalogProduct product = (CommerceCatalogProduct) this.argument;
                int i = CommercePurchaseActivity.DEFAULT_FLAG;
                app.ui.dialog.DialogBuilder builder = new app.ui.dialog.DialogBuilder(activity);
                builder.setTitle(R.string.commerce_purchase_rules_title);
                // The message template gets two values: the normalized product name first and the
                // formatted price second, in the order the string resource expects.
                formatArgs[0] = PresentationCatalog.normalizeName(product.displayName);
                formatArgs[1] = PaymentHelper.formatCurrency(product.price);
                String message = activity.getString(R.string.commerce_purchase_rules_message, formatArgs);
                ((DialogParams) builder.params).message = message;
                // The dialog only informs the user. It has a single close button and runs no
                // purchase action.
                builder.setNegativeButton(R.string.commerce_close);
                builder.show();
                return kotlin.Unit.INSTANCE;
            }
            case 25: {
                AtomicBoolean started = (AtomicBoolean) this.captured;
                DreamPreparer preparer = (DreamPreparer) this.argument;
                // Cancelled once the flag is set or the service scope is closed.
                return started.get() || preparer.service.closed.get();
            }
            case 26: {
                ExecutionProtector protector = (ExecutionProtector) this.captured;
                CacheEntry entry = (CacheEntry) this.argument;
                CacheEntry released = null;
                synchronized (protector.lock) {
                    // The last reference closes the entry and evicts it from the cache slot
                    if (!entry.closed && --entry.refCount == 0) {
                        entry.closed = true;
                        // The slot is cleared only if it still holds this entry, so a newer entry
                        // already in the slot is left alone.
                        if ((CacheEntry) protector.cached == entry) {
                            protector.cached = null;
                        }
                        released = entry;
                    }
                }
                // The releaser runs outside the lock, so slow cleanup does not block other callers
                // waiting on that lock.
                if (released != null) {
                    ((Mapper) protector.releaser).invoke(released.value);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 27: {
                Context activity = (Activity) this.captured;
                Action onComplete = (Action) this.argument;
                // The oem_guided flag is saved before the callback runs, so the callback already
                // sees the guide as done. A null callback is allowed and just skipped.
                activity.getSharedPreferences("chenhua_oem_guide", 0).edit().putBoolean("oem_guided", true).apply();
                if (onComplete != null) {
                    onComplete.invoke();
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                BuiltDialog dialog = (BuiltDialog) this.captured;
                MainActivity mainActivity = (MainActivity) this.argument;
                // Closes the current sheet first, so the confirmation dialog does not appear on
                // top of it.
                dialog.sheet.dismiss();
                // Asks the user to confirm withdrawing privacy consent. The text says this clears
                // the local consent and login state and returns to the login and consent page, but
                // does not delete the account. The confirm button runs the main activity's action
                // number 16, and the cancel button uses its own handler.
                PreparationHelper.showConfirmDialog(mainActivity, "确认撤回隐私同意？", "撤回后，朝闻助手会清除本机同意状态和登录状态，并停止继续使用需要处理个人信息的服务。应用将回到登录与同意页面。撤回同意不会注销账号，如需删除账号请使用账号管理中的注销入口。", "撤回同意", new MainActivityAction(mainActivity, 16), "取消", new CacheConfig(3), null, 1796);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
