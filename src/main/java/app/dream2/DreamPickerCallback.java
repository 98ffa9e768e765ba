/*
 * Receives the position picked in a choice sheet, as an Integer, and acts on the item there
 * according to index. Index 1 and the default save a ParamInfo id straight into the config.
 * Indexes 0 and 4 start a purchase for a BgmEntry and 2 and 3 for a VoicePreset, each handing
 * startProductPurchase a DreamActionRunnable that leads to the save. Indexes 0, 1 and 2 end in a
 * dream-page redraw, while 3, 4 and the default refresh only the config labels.
 */
package app.dream2;

import app.config.ClipEntry;
import functions.Mapper;
import app.review.ShareSettingsStore;
import kotlin.Unit;
import app.voice.BgmEntry;
import app.voice.ParamInfo;
import app.voice.VoicePreset;

import java.util.List;

public final class DreamPickerCallback implements Mapper {
    public final int index;
    public final ShareSettingsStore repo;
    public final ClipEntry cache;

    public final List items;

    public final DreamPageController callback;

    public DreamPickerCallback(ShareSettingsStore repo, ClipEntry cache, List items, DreamPageController callback, int index) {
        this.index = index;
        this.repo = repo;
        this.cache = cache;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (index) {
            case 0: {
                int i = ((Integer) obj).intValue();
                // For BGM the follow-up is runnable index 1, which first requests a media preview
                // and only then saves through index 2.
                callback.startProductPurchase(((BgmEntry) items.get(i)).commerceBinding, new DreamActionRunnable(callback, i, repo, cache, items, 1));
                return unit;
            }
            case 1: {
                ShareSettingsStore r0 = repo;
                ClipEntry b = cache;
                ClipEntry nextSession = ClipEntry.copy(b, null, null, ((ParamInfo) items.get(((Integer) obj).intValue())).id, 0, 0L, 59);
                r0.saveConfig(nextSession);
                callback.updateDreamPage();
                return unit;
            }
            case 2: {
                int i2 = ((Integer) obj).intValue();
                callback.startProductPurchase(((VoicePreset) items.get(i2)).commerceBinding, new DreamActionRunnable(repo, cache, items, i2, callback, 0));
                return unit;
            }
            case 3: {
                int i = ((Integer) obj).intValue();
                callback.startProductPurchase(((VoicePreset) items.get(i)).commerceBinding, new DreamActionRunnable(repo, cache, items, i, callback, 3));
                return unit;
            }
            case 4: {
                int i2 = ((Integer) obj).intValue();
                callback.startProductPurchase(((BgmEntry) items.get(i2)).commerceBinding, new DreamActionRunnable(callback, i2, repo, cache, items, 4));
                return unit;
            }
            default: {
                ShareSettingsStore r0 = repo;
                ClipEntry b = cache;
                ClipEntry nextSession = ClipEntry.copy(b, null, null, ((ParamInfo) items.get(((Integer) obj).intValue())).id, 0, 0L, 59);
                r0.saveConfig(nextSession);
                callback.updateConfigLabels();
                return unit;
            }
        }
    }

    /**
     * Sets the same fields as the first constructor in another parameter order;
     * DreamSoundPickerClickListener uses this form.
     */
    public DreamPickerCallback(DreamPageController callback, List items, ShareSettingsStore repo, ClipEntry cache, int index) {
        this.index = index;
        this.callback = callback;
        this.items = items;
        this.repo = repo;
        this.cache = cache;
    }
}
