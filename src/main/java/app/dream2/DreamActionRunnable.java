/*
 * Runs the step that follows a sound choice, picked by index. Indexes 0 and 3 save the VoicePreset
 * at position; 2 and the default save the BgmEntry there; 1 and 4 request a media preview whose
 * follow-up is a new instance with index 2 or 5. Saving builds a new ClipEntry from callback
 * through ClipEntry.copy and passes it to repo.saveConfig. Indexes 0 and 2 then redraw the dream
 * page, while 3 and the default refresh only the config labels.
 */
package app.dream2;

import app.config.ClipEntry;
import functions.Action;
import app.review.ShareSettingsStore;
import kotlin.Unit;
import app.voice.BgmEntry;
import app.voice.VoicePreset;
import cn.alravio.chenhua.MainActivity;

import java.util.List;

public final class DreamActionRunnable implements Action {
    /**
     * items must hold a VoicePreset at position for indexes 0 and 3 and a BgmEntry for 2 and the
     * default, or the cast throws ClassCastException; a position outside items throws
     * IndexOutOfBoundsException.
     */
    public final int index;
    public final DreamPageController host;
    public final int position;
    public final ShareSettingsStore repo;
    public final ClipEntry callback;

    public final List items;

    public DreamActionRunnable(ShareSettingsStore repo, ClipEntry callback, List items, int position, DreamPageController host, int index) {
        this.index = index;
        this.repo = repo;
        this.callback = callback;
        this.items = items;
        this.position = position;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0: {
                ShareSettingsStore r1 = repo;
                ClipEntry b = callback;
                ClipEntry nextSession = ClipEntry.copy(b, ((VoicePreset) items.get(position)).id, null, null, 0, 0L, 62);
                r1.saveConfig(nextSession);
                host.updateDreamPage();
                return Unit.INSTANCE;
            }
            case 1: {
                DreamPageController controller = host;
                // The chained instance keeps the same repo, callback, items and position, so the
                // later save targets the entry the preview was asked for.
                DreamActionRunnable action = new DreamActionRunnable(repo, callback, items, position, controller, 2);
                MainActivity.requestMediaPreview(controller.host.activity, position, action);
                return Unit.INSTANCE;
            }
            case 2: {
                ShareSettingsStore r1 = repo;
                ClipEntry b = callback;
                ClipEntry nextSession = ClipEntry.copy(b, null, ((BgmEntry) items.get(position)).id, null, 0, 0L, 61);
                r1.saveConfig(nextSession);
                host.updateDreamPage();
                return Unit.INSTANCE;
            }
            case 3: {
                ShareSettingsStore r1 = repo;
                ClipEntry b = callback;
                ClipEntry nextSession = ClipEntry.copy(b, ((VoicePreset) items.get(position)).id, null, null, 0, 0L, 62);
                r1.saveConfig(nextSession);
                host.updateConfigLabels();
                return Unit.INSTANCE;
            }
            case 4: {
                DreamPageController controller = host;
                DreamActionRunnable action = new DreamActionRunnable(repo, callback, items, position, controller, 5);
                MainActivity.requestMediaPreview(controller.host.activity, position, action);
                return Unit.INSTANCE;
            }
            default: {
                ShareSettingsStore r1 = repo;
                ClipEntry b = callback;
                ClipEntry nextSession = ClipEntry.copy(b, null, ((BgmEntry) items.get(position)).id, null, 0, 0L, 61);
                r1.saveConfig(nextSession);
                host.updateConfigLabels();
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Sets the same fields as the first constructor, in another parameter order;
     * DreamPickerCallback uses both forms.
     */
    public DreamActionRunnable(DreamPageController host, int position, ShareSettingsStore repo, ClipEntry callback, List items, int index) {
        this.index = index;
        this.host = host;
        this.position = position;
        this.repo = repo;
        this.callback = callback;
        this.items = items;
    }
}
