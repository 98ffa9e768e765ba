/*
 * Mapper that, given a list, takes the first entry id of a catalog and passes the request, that
 * id, the listener and a MorningProfileConfigurator over the list and file to t_2.d. Variant 0
 * takes the id from DreamBgmCatalog.dreamBgms, and any other variant takes it from
 * ChoiceRegistry.presets. The configurator receives 0 or 1 to match.
 */
package app.dream;

import app.chunking.ListUtils;
import java.io.File;
import java.util.List;

import androidx.emoji2.text.t_2;
import functions.Mapper;
import kotlin.Unit;
import app.voice.BgmEntry;
import app.voice.BgmTrack;
import app.voice.ChoiceRegistry;
import app.voice.DreamBgmCatalog;

public final class PartDownloader implements Mapper {
    public final int variant;
    public final File file;
    public final BgmTrack request;
    public final t_2 transferer;
    public final TimeBudget listener;

    public PartDownloader(t_2 transferer, File file, BgmTrack request, TimeBudget listener, int variant) {
        this.variant = variant;
        this.transferer = transferer;
        this.file = file;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.variant) {
            case 0: {
                List list = (List) obj;
                // getClass() rejects a null list with NullPointerException before any catalog
                // lookup.
                list.getClass();
                t_2 exporter = this.transferer;
                exporter.getClass();
                // Only the first catalog entry is used, whatever the list holds.
                String urlHash = ((BgmEntry) ListUtils.first(DreamBgmCatalog.dreamBgms)).id;
                exporter.d(this.request, urlHash, this.listener, new MorningProfileConfigurator(exporter, list, this.file, 0));
                return unit;
            }
            default: {
                List list = (List) obj;
                list.getClass();
                t_2 exporter = this.transferer;
                exporter.getClass();
                List entries = ChoiceRegistry.presets;
                String urlHash = ((BgmEntry) ListUtils.first(ChoiceRegistry.presets)).id;
                exporter.d(this.request, urlHash, this.listener, new MorningProfileConfigurator(exporter, list, this.file, 1));
                return unit;
            }
        }
    }
}
