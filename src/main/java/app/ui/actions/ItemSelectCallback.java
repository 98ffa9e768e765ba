/*
 * Action that runs after a list item is picked, with three behaviours chosen by kind. Kind 0
 * stores the picked voice preset's id in a copy of the clip config, and kind 2 stores the picked
 * background-music entry's id the same way. Kind 1 saves nothing itself; it asks MainActivity for
 * a media preview of the item and hands it a new kind-2 callback built from the same fields. After
 * either save, the settings summary is refreshed, and the dream page is refreshed as well when tab
 * index 1 is current.
 */
package app.ui.actions;

import app.net.RequestExecutor;
import app.playback.MainPrivacyController;
import app.review.ShareSettingsStore;
import kotlin.Unit;
import app.voice.BgmEntry;
import app.voice.VoicePreset;
import app.config.ClipEntry;
import cn.alravio.chenhua.MainActivity;
import functions.Action;

import java.util.List;

public final class ItemSelectCallback implements Action {
    public final int kind;
    public final RequestExecutor host;
    public final int index;
    public final ShareSettingsStore repo;
    public final ClipEntry config;
    public final List items;

    /**
     * This overload always creates kind 1, the preview step; the six-argument constructor takes
     * kind explicitly.
     */
    public ItemSelectCallback(int i, ShareSettingsStore shareSettingsStore, RequestExecutor requestExecutor, List list, ClipEntry clipEntry) {
        this.kind = 1;
        this.host = requestExecutor;
        this.index = i;
        this.repo = shareSettingsStore;
        this.config = clipEntry;
        this.items = list;
    }

    @Override // functions.Action
    public final Object invoke() {
        int kind = this.kind;
        RequestExecutor requestExecutor = this.host;
        int i = this.index;
        List list = this.items;
        ShareSettingsStore shareSettingsStore = this.repo;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                // The list is cast per kind, so it must hold VoicePreset for kind 0 and BgmEntry
                // otherwise, and index must lie within it.
                String id = ((VoicePreset) list.get(i)).id;
                // The preset id fills the first slot after the source config, while the BGM branch
                // fills the next slot; the trailing numbers differ between the branches.
                shareSettingsStore.saveConfig(ClipEntry.copy(this.config, id, null, null, 0, 0L, 62));
                MainActivity mainActivity = ((MainPrivacyController) requestExecutor.aux).activity;
                int state = MainActivity.DEFAULT_STATE;
                mainActivity.refreshSettingsSummary();
                MainActivity mainActivity2 = ((MainPrivacyController) requestExecutor.aux).activity;
                // The dream page is rebuilt only while tab index 1 is showing; other tabs are left
                // as they are.
                if (mainActivity2.currentTabIndex == 1) {
                    mainActivity2.refreshDreamPage();
                }
                return unit;
            }
            case 1: {
                RequestExecutor requestExecutor2 = this.host;
                MainPrivacyController mainPrivacyController = (MainPrivacyController) requestExecutor2.aux;
                int index;
                // The new callback shares this one's store, config, list, index and host, so
                // whenever it is invoked it saves exactly this item.
                ItemSelectCallback callback = new ItemSelectCallback(this.repo, this.config, this.items, index = this.index, requestExecutor2, 2);
                MainActivity.requestMediaPreview(mainPrivacyController.activity, index, callback);
                return unit;
            }
            default: {
                String id = ((BgmEntry) list.get(i)).id;
                shareSettingsStore.saveConfig(ClipEntry.copy(this.config, null, id, null, 0, 0L, 61));
                MainActivity mainActivity = ((MainPrivacyController) requestExecutor.aux).activity;
                int state = MainActivity.DEFAULT_STATE;
                mainActivity.refreshSettingsSummary();
                MainActivity mainActivity2 = ((MainPrivacyController) requestExecutor.aux).activity;
                if (mainActivity2.currentTabIndex == 1) {
                    mainActivity2.refreshDreamPage();
                }
                return unit;
            }
        }
    }

    public ItemSelectCallback(ShareSettingsStore shareSettingsStore, ClipEntry clipEntry, List list, int i, RequestExecutor requestExecutor, int i2) {
        this.kind = i2;
        this.repo = shareSettingsStore;
        this.config = clipEntry;
        this.items = list;
        this.index = i;
        this.host = requestExecutor;
    }
}
