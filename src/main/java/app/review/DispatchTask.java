/*
 * Bundles twenty-one small operations behind one Action: kind selects the operation and payload is
 * the object it acts on. Each method casts payload to the type its operation expects, so for most
 * kinds a wrong payload fails with ClassCastException at invoke time. The operations reach into
 * activities, services, schedulers and dialogs that hold the real state, and the task keeps only
 * its two final fields. Most return kotlin.Unit, while some hand back a value: a session load, an
 * UpdateManager, an AssetJsonLoader, a Category, a PendingResult, a PlaylistChange, a PcmAudio or
 * the payload itself.
 */
package app.review;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.background.BackgroundHelper;
import app.briefing.ActionDispatcher;
import app.dream.AssetJsonLoader;
import app.dream.AudioPhaseGuard;
import app.dream.PcmAudio;
import app.dream.PreparationObserver;
import app.dream.HttpRequestClient;
import app.dream.ServiceCoordinator;
import app.effect.DialogPresenter;
import app.morning.MorningHub;
import app.playback.LocalAudioExecution;
import app.playback.MainPrivacyController;
import app.playback.OemAutoStartAction;
import app.playback.PickupScheduler;
import app.playback.DreamPreparer;
import app.playback.PlaylistChange;
import app.playback.ScheduledRun;
import app.playback.TimedRecord;
import app.update.UpdateManager;

import cn.alravio.chenhua.AccountSessionsActivity;
import cn.alravio.chenhua.AlarmPlaybackActivity;
import cn.alravio.chenhua.AlarmReceiver;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.CommerceCatalogActivity;
import cn.alravio.chenhua.CommerceContentActivity;
import cn.alravio.chenhua.CommerceEntitlementCategoryActivity;
import cn.alravio.chenhua.MainActivity;
import cn.alravio.chenhua.PreparationExecutionService;
import cn.alravio.chenhua.SoftWaveformView;

import commerce.Category;
import commerce.CategoryLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class DispatchTask implements functions.Action {
    public final int kind;

    public final Object payload;

    public DispatchTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kinds 0 to 19 map one to one onto the methods below; any other value, including negatives,
     * reports a preview failure through the payload as a Mapper.
     */
    @Override public Object invoke() {
        switch (this.kind) {
            case 0:
                return dismissDialog();
            case 1:
                return scheduleRoutine();
            case 2:
                return runInnerTask();
            case 3:
                return startPhaseCheck();
            case 4:
                return cancelPageRequests();
            case 5:
                return createUpdateManager();
            case 6:
                return refreshSessions();
            case 7:
                return stopAlarmPlayback();
            case 8:
                return startAsyncReceive();
            case 9:
                return runTask();
            case 10:
                return openCatalog();
            case 11:
                return resolveCategory();
            case 12:
                return createAssetLoader();
            case 13:
                return handleLocalAudio();
            case 14:
                return openAutoStartSettings();
            case 15:
                return cancelAllPreparations();
            case 16:
                return resetWaveform();
            case 17:
                return loadSessionFromContext();
            // Kind 18 does no work and returns the payload unchanged, so the task acts as a
            // constant supplier.
            case 18:
                return this.payload;
            case 19:
                return loadCloudSession();
            default:
                return failPreview();
        }
    }

    public final kotlin.Unit resetWaveform() {
        SoftWaveformView softWaveformView = (SoftWaveformView) this.payload;
        // Cancelling first stops the animation before its phase is set back to zero.
        softWaveformView.animator.cancel();
        softWaveformView.phase = 0.0f;
        return kotlin.Unit.INSTANCE;
    }

    public final kotlin.Unit refreshSessions() {
        AccountSessionsActivity activity = (AccountSessionsActivity) this.payload;
        int i = AccountSessionsActivity.DEFAULT_STATE;
        activity.refresh();
        return kotlin.Unit.INSTANCE;
    }

    public final kotlin.Unit scheduleRoutine() {
        // The payload must be a MorningHub whose secondary field holds a MainPrivacyController,
        // and the activity is reached through that controller.
        MainActivity mainActivity = ((MainPrivacyController) ((MorningHub) this.payload).secondary).activity;
        int i = MainActivity.DEFAULT_STATE;
        mainActivity.scheduleRoutineGeneration();
        return kotlin.Unit.INSTANCE;
    }

    public final Object loadSessionFromContext() {
        Context context = (Context) this.payload;
        // Builds a new MorningHub on the application context on every call and loads with false,
        // whereas kind 19 passes true on a hub it is given. requireNonNull throws
        // NullPointerException if the context has no application context.
        MorningHub morningHub = new MorningHub(Objects.requireNonNull(context.getApplicationContext()), 15);
        return morningHub.loadCloudSession(false);
    }

    public final Object cancelAllPreparations() {
        PickupScheduler pickupScheduler = ((PreparationExecutionService) this.payload).store;
        // Everything below runs while holding the scheduler's lock, so the active and pending maps
        // change as one step for other code synchronizing on the same lock.
        synchronized (pickupScheduler.lock) {
            List destination = new ArrayList();
            List destination2 = new ArrayList();
            ArrayList destination3 = new ArrayList();
            Collection values = pickupScheduler.activeByKey.values();
            values.getClass();
            // The loop walks the list from ListUtils.toList while removing entries from
            // activeByKey.
            Iterable snapshot = app.chunking.ListUtils.toList(values);
            for (Object next : snapshot) {
                ScheduledRun run = (ScheduledRun) next;
                // A run is taken only if the map still holds this exact object under its own key;
                // a run stored under another key or replaced by a newer one is skipped and stays
                // in the map.
                if (pickupScheduler.activeByKey.get(run.run.key) != run) {
                    continue;
                }
                pickupScheduler.activeByKey.remove(run.run.key);
                // Each removed run is flagged started and reported in the second list of the
                // change.
                run.started.set(true);
                destination2.add(run);
            }
            Collection pending = pickupScheduler.pendingByKey.values();
            // Pending records are not flagged; only their payloads are collected, in the map's
            // iteration order, before the whole pending map is cleared.
            List arrayList = new ArrayList(app.chunking.ListUtils.collectionSizeOrDefault(pending));
            Iterator it = pending.iterator();
            while (it.hasNext()) {
                arrayList.add(((TimedRecord) it.next()).payload);
            }
            destination3.addAll(arrayList);
            pickupScheduler.pendingByKey.clear();
            // The first list is always empty here, the second holds the cancelled active runs and
            // the third holds the pending payloads. For example, two active runs and one pending
            // record give lists of sizes 0, 2 and 1.
            return new PlaylistChange(app.chunking.ListUtils.toList(destination), app.chunking.ListUtils.toList(destination2), app.chunking.ListUtils.toList(destination3), false);
        }
    }

    public final kotlin.Unit stopAlarmPlayback() {
        AlarmPlaybackActivity activity = (AlarmPlaybackActivity) this.payload;
        int i = AlarmPlaybackActivity.DEFAULT_FLAGS;
        // Sends an explicit stop command to the playback service, with the activity's playback
        // extras copied onto the intent before the service is started, then closes the alarm
        // screen.
        Intent intent = new Intent(activity, ChenhuaPlaybackService.class);
        intent.setAction("com.yixu.chenhua.STOP");
        activity.copyPlaybackExtras(intent);
        activity.startService(intent);
        activity.finish();
        return kotlin.Unit.INSTANCE;
    }

    public final kotlin.Unit handleLocalAudio() {
        LocalAudioExecution localAudioExecution = (LocalAudioExecution) this.payload;
        localAudioExecution.finishIfOwned("local_source_finished");
        return kotlin.Unit.INSTANCE;
    }

    public final Object createUpdateManager() {
        androidx.emoji2.text.x_2 binding = (androidx.emoji2.text.x_2) this.payload;
        MainActivity mainActivity = (MainActivity) binding.a;
        // The UpdateManager gets the activity and an ActionDispatcher of kind 7 that wraps the
        // same binding.
        return new UpdateManager(mainActivity, new ActionDispatcher(7, binding));
    }

    public final Object createAssetLoader() {
        Object obj;
        // The payload is a DreamPreparer used as a Context, and the loader is given its
        // application context, which outlives the preparer.
        Context context = (DreamPreparer) this.payload;
        obj = new AssetJsonLoader(Objects.requireNonNull(context.getApplicationContext()));
        return obj;
    }

    /**
     * Same call as runTask, reached through one more object held by the payload.
     */
    public final kotlin.Unit runInnerTask() {
        ((androidx.emoji2.text.x_2) ((androidx.emoji2.text.t_2) this.payload).d).x();
        return kotlin.Unit.INSTANCE;
    }

    public final kotlin.Unit runTask() {
        ((androidx.emoji2.text.x_2) this.payload).x();
        return kotlin.Unit.INSTANCE;
    }

    public final Object resolveCategory() {
        Activity activity = (CommerceEntitlementCategoryActivity) this.payload;
        int i = CommerceEntitlementCategoryActivity.DEFAULT_STATE;
        CategoryLookup lookup = Category.Companion;
        // The category name comes from the launch intent extra "commerce_rights_category", and a
        // missing extra passes null to findByName.
        String stringExtra = activity.getIntent().getStringExtra("commerce_rights_category");
        lookup.getClass();
        Category category2 = CategoryLookup.findByName(stringExtra);
        // Whenever the lookup returns null, OTHER_CONTENT is used, so callers always get a
        // category.
        return category2 == null ? Category.OTHER_CONTENT : category2;
    }

    public final kotlin.Unit openCatalog() {
        CommerceBaseActivity activity = (CommerceContentActivity) this.payload;
        int i = CommerceContentActivity.DEFAULT_STATE;
        // The catalog is opened through the base activity's launchIntent rather than by calling
        // startActivity directly.
        activity.launchIntent(new Intent(activity, CommerceCatalogActivity.class));
        return kotlin.Unit.INSTANCE;
    }

    public final kotlin.Unit openAutoStartSettings() {
        Activity activity = (Activity) this.payload;
        String str = "android.settings.APPLICATION_DETAILS_SETTINGS";
        String str2 = "package:";
        // Try each vendor auto-start screen, then fall back to the app's details page.
        Iterator it = BackgroundHelper.getAutoStartSettings().iterator();
        while (it.hasNext()) {
            OemAutoStartAction oemAutoStartAction = (OemAutoStartAction) it.next();
            // A component missing on this device makes startActivity throw; the exception is
            // ignored so the next candidate is tried, and the first one that starts ends the
            // method.
            try {
                Intent intent = new Intent();
                intent.setComponent(oemAutoStartAction.componentName);
                activity.startActivity(intent);
                return kotlin.Unit.INSTANCE;
            } catch (Exception ignored) {

            }
        }
        // The fallback opens the system app details page with data "package:" followed by this
        // app's package name. If that also fails, nothing is shown and the method still returns
        // normally.
        try {
            Intent intent = new Intent(str);
            intent.setData(Uri.parse(str2 + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception ignored) {

        }
        return kotlin.Unit.INSTANCE;
    }

    public final kotlin.Unit cancelPageRequests() {
        PreparationObserver gatewayClient = (PreparationObserver) this.payload;
        Object shared = HttpRequestClient.eventBinding;
        BackgroundHelper.cancelRequestsForOwner(gatewayClient.tag, "page_changed", "");
        return kotlin.Unit.INSTANCE;
    }

    /**
     * The error is handed to the payload Mapper as a value rather than thrown, so invoke returns
     * normally.
     */
    public final kotlin.Unit failPreview() {
        ((functions.Mapper) this.payload).invoke(new IllegalStateException("preview_resource_unavailable"));
        return kotlin.Unit.INSTANCE;
    }

    public final Object startAsyncReceive() {
        BroadcastReceiver receiver = (AlarmReceiver) this.payload;
        int i = AlarmReceiver.DEFAULT_VALUE;
        // goAsync is only valid while the receiver's onReceive is running, and whoever gets the
        // returned PendingResult must call finish on it later, or the broadcast stays open.
        BroadcastReceiver.PendingResult result = receiver.goAsync();
        result.getClass();
        return result;
    }

    public final kotlin.Unit dismissDialog() {
        ((DialogPresenter) this.payload).dismiss();
        return kotlin.Unit.INSTANCE;
    }

    public final Object loadCloudSession() {
        // Passes true, unlike kind 17, which loads with false on a freshly built hub.
        return ((MorningHub) this.payload).loadCloudSession(true);
    }

    public final PcmAudio startPhaseCheck() {
        ServiceCoordinator coordinator = (ServiceCoordinator) this.payload;
        // Hands resultSink the stored bgmDecodeLimitMs together with a DeferredAction bound to the
        // scheduler's checkActive method of AudioPhaseGuard, then casts whatever the sink returns
        // to PcmAudio.
        return (PcmAudio) coordinator.resultSink.invoke(coordinator.stateStore.bgmDecodeLimitMs, new DeferredAction(0, coordinator.scheduler, AudioPhaseGuard.class, "checkActive", "checkActive()V", 9));
    }
}
