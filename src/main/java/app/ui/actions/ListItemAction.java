/*
 * Mapper that receives a list position as an Integer, reads the commerce binding of the item at
 * that position, and passes it to the host's refreshPlanState together with a matching
 * ItemSelectCallback. Kind 0 treats the list as VoicePreset and pairs it with a kind-0 callback
 * that saves the preset directly. Any other kind treats the list as BgmEntry and pairs it with a
 * kind-1 callback, whose preview step leads to the save.
 */
package app.ui.actions;

import app.net.RequestExecutor;
import app.review.ShareSettingsStore;
import kotlin.Unit;
import app.voice.BgmEntry;
import app.voice.VoicePreset;
import app.config.ClipEntry;
import commerce.CommerceContentBinding;
import functions.Mapper;

import java.util.List;

public final class ListItemAction implements Mapper {
    public final int kind;
    public final RequestExecutor host;
    public final List items;
    public final ShareSettingsStore repo;
    public final ClipEntry config;

    public ListItemAction(int i, ShareSettingsStore shareSettingsStore, RequestExecutor requestExecutor, List list, ClipEntry clipEntry) {
        this.kind = i;
        this.host = requestExecutor;
        this.items = list;
        this.repo = shareSettingsStore;
        this.config = clipEntry;
    }

    @Override // functions.Mapper
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        // Unboxing means a null argument throws, and an index outside items fails at list.get.
        Integer integer = (Integer) obj;
        switch (kind) {
            case 0: {
                int index = integer;
                List list = this.items;
                CommerceContentBinding binding = ((VoicePreset) list.get(index)).commerceBinding;
                ShareSettingsStore shareSettingsStore = this.repo;
                ClipEntry clipEntry = this.config;
                RequestExecutor requestExecutor = this.host;
                // The callback gets the same store, config, list and index, so if it runs it saves
                // the same item whose binding is passed here.
                requestExecutor.refreshPlanState(binding, new ItemSelectCallback(shareSettingsStore, clipEntry, list, index, requestExecutor, 0));
                return unit;
            }
            default: {
                int index = integer;
                List list = this.items;
                CommerceContentBinding binding = ((BgmEntry) list.get(index)).commerceBinding;
                ShareSettingsStore shareSettingsStore = this.repo;
                RequestExecutor requestExecutor = this.host;
                ClipEntry clipEntry = this.config;
                requestExecutor.refreshPlanState(binding, new ItemSelectCallback(index, shareSettingsStore, requestExecutor, list, clipEntry));
                return unit;
            }
        }
    }
}
