package app.briefing;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import app.dream.HttpRequestClient;
import app.dream.MorningRoutineRepository;
import app.dream.MorningRoutineState;
import app.dream.ScheduleStateStore;
import app.morning.MorningHub;
import app.config.ClipEntry;
import app.net.RequestExecutor;
import app.playback.ChoiceSheetItem;
import app.playback.MainPrivacyController;
import app.playback.PreparationHelper;
import app.review.ShareSettingsStore;
import app.ui.actions.ActivityActionRunnable;
import app.ui.actions.ChoiceSelectionHandler;
import app.ui.actions.ListItemAction;
import app.ui.actions.ListItemSelectHandler;
import app.voice.BgmEntry;
import app.voice.ChoiceRegistry;
import app.voice.DreamBgmCatalog;
import cn.alravio.chenhua.MainActivity;
import commerce.AccessSummaries;

import java.util.ArrayList;
import java.util.List;

/**
 * A posted or queued step, by kind: 0 restores the routine editor's scroll position (value =
 * scroll y); 1 opens the settings' morning (value 0) or dream (value 1) BGM list sheet; 3 stops a service start (value = startId); 4 opens a settings row of the activity
 * (value = view id); 5 completes a pending routine disable on the gateway, then stops the
 * service start (value = startId).
 */
public final class StopSelfRunnable implements Runnable {
    public final Object owner;
    public final int value;
    public final int kind;

    public StopSelfRunnable(Object owner, int value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    /** Kind 1: the row tapped in the settings' two-row BGM sheet, posted with its executor. */
    public StopSelfRunnable(int row, RequestExecutor exec) {
        this(exec, row, 1);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((RoutineEditorController) this.owner).routineScroll.scrollTo(0, this.value);
                return;
            case 1:
                showBgmSheet((RequestExecutor) this.owner, this.value == 0);
                return;
            case 4:
                View row = ((Activity) this.owner).findViewById(this.value);
                if (row != null) {
                    row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()));
                    row.performClick();
                }
                return;
            case 5:
                try {
                    disablePendingRoutine((Service) this.owner);
                } catch (Exception e) {
                    // A failed disable stays pending; the next resume hands it over again.
                    e.getMessage();
                }
                stopStart();
                return;
            default:
                stopStart();
        }
    }

    /**
     * The morning list selects through ListItemSelectHandler kind 2 and previews with
     * ChoiceSelectionHandler kinds 9 to 12 ("choice_bgm"); the dream list selects through
     * ListItemAction kind 1 and previews with kinds 13 to 16 ("dream_bgm").
     */
    public static void showBgmSheet(RequestExecutor exec, boolean morning) {
        MainActivity activity = (MainActivity) exec.store;
        MorningHub plan = new MorningHub(activity, 27);
        ShareSettingsStore dreamStore = new ShareSettingsStore(activity, 6);
        ClipEntry clip = dreamStore.loadConfig();
        List entries = morning ? ChoiceRegistry.presets : DreamBgmCatalog.dreamBgmList();
        BgmEntry current = morning
                ? ChoiceRegistry.selectMorningPreset(((MainPrivacyController) exec.aux).activity.currentRoutine.bgmId, plan)
                : DreamBgmCatalog.selectDreamPreset(clip.bgmId, plan);
        int selected = 0;
        ArrayList items = new ArrayList(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            BgmEntry entry = (BgmEntry) entries.get(i);
            if (entry.id.equals(current.id)) {
                selected = i;
            }
            items.add(new ChoiceSheetItem(entry.name,
                    AccessSummaries.describeAccess(entry.description, "可试听，单独购买后使用", entry.commerceBinding, plan)));
        }
        if (morning) {
            PreparationHelper.showChoiceSheet(activity, "晨话背景音乐", items, selected, new ListItemSelectHandler(exec, entries, 2),
                    new ChoiceSelectionHandler(9, exec), new ChoiceSelectionHandler(10, exec), new ChoiceSelectionHandler(11, exec),
                    new ChoiceSelectionHandler(12, exec), new ActivityActionRunnable(3, exec));
        } else {
            PreparationHelper.showChoiceSheet(activity, "晚梦背景音乐", items, selected, new ListItemAction(1, dreamStore, exec, entries, clip),
                    new ChoiceSelectionHandler(13, exec), new ChoiceSelectionHandler(14, exec), new ChoiceSelectionHandler(15, exec),
                    new ChoiceSelectionHandler(16, exec), new ActivityActionRunnable(4, exec));
        }
    }

    public final void stopStart() {
        Service service = (Service) this.owner;
        if (service.stopSelfResult(this.value)) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
    }

    public static void disablePendingRoutine(Context context) {
        Context app = context.getApplicationContext();
        ScheduleStateStore store = new ScheduleStateStore(app, 1);
        MorningRoutineState state = store.getRoutineState();
        if (!state.pendingDisable || state.enabledDesired || state.routineId == null || state.routineId.isEmpty()) {
            return;
        }
        MorningRoutineRepository repository = new MorningRoutineRepository(app, new MorningHub(app, 15), new HttpRequestClient(), null, 24);
        if (repository.disableRoutine(state.routineVersion, state.routineId)) {
            store.finishDisable(state.routineVersion, state.routineId);
        }
    }
}
