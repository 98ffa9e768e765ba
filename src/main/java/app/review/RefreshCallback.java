/*
 * Bundles two refresh callbacks behind one Mapper, chosen by which constructor built it. One
 * reacts to a picked share card style by updating the holders and rerunning the rebuild actions.
 * The other starts morning audio assembly for a given output file. Each constructor sets kind and
 * fills the five slots, and invoke casts them back according to kind.
 */
package app.review;

import android.content.Context;

import app.dream.CloudMorningPackageResult;
import app.dream.ItemMapper;
import app.dream.PackageFetcher;
import app.dream.PartDownloader;
import app.dream.TimeBudget;
import functions.Action;
import functions.Mapper;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import app.lang.Artwork;
import app.text.StringUtils;
import kotlin.Unit;
import app.voice.BgmTrack;
import app.voice.ChoiceRegistry;

import java.io.File;
import java.util.List;

public final class RefreshCallback implements Mapper {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Sets kind 1, with fetcher, package result, config, optional track and budget stored in slot
     * order; a null track is resolved again on each call.
     */
    public RefreshCallback(PackageFetcher packageFetcher, CloudMorningPackageResult cloudMorningPackageResult, MorningPrepConfig morningPrepConfig, BgmTrack bgmTrack, TimeBudget timeBudget) {
        this.kind = 1;
        this.first = packageFetcher;
        this.second = cloudMorningPackageResult;
        this.third = morningPrepConfig;
        this.fourth = bgmTrack;
        this.fifth = timeBudget;
    }

    /**
     * Sets kind 0; the handler goes into fifth, while the third and fourth artworks hold the
     * strip-rebuild and refresh actions that invoke reads.
     */
    public RefreshCallback(Artwork artwork, Artwork artwork2, StyleActionHandler styleActionHandler, Artwork artwork3, Artwork artwork4) {
        this.kind = 0;
        this.first = artwork;
        this.second = artwork2;
        this.fifth = styleActionHandler;
        this.third = artwork3;
        this.fourth = artwork4;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Artwork artwork = (Artwork) this.first;
                Artwork artwork2 = (Artwork) this.second;
                StyleActionHandler styleActionHandler = (StyleActionHandler) this.fifth;
                Artwork artwork3 = (Artwork) this.third;
                Artwork artwork4 = (Artwork) this.fourth;
                ReviewShareCardStyle reviewShareCardStyle = (ReviewShareCardStyle) obj;
                reviewShareCardStyle.getClass();
                // Both holders are updated before the handler runs, so the handler and the actions
                // below see the new style and its id.
                artwork.value = reviewShareCardStyle;
                artwork2.value = reviewShareCardStyle.styleId;
                styleActionHandler.invoke(reviewShareCardStyle);
                Object obj2 = artwork3.value;
                // The strip and refresh actions must be placed in their holders before the first
                // selection. An empty holder makes throwUninitialized raise with that action's
                // name, after the holders and handler above have already been updated.
                if (obj2 == null) {
                    StringUtils.throwUninitialized("rebuildStyleStrip");
                    throw null;
                }
                ((Action) obj2).invoke();
                Object obj3 = artwork4.value;
                if (obj3 == null) {
                    StringUtils.throwUninitialized("refresh");
                    throw null;
                }
                ((Action) obj3).invoke();
                return Unit.INSTANCE;
            default:
                PackageFetcher packageFetcher = (PackageFetcher) this.first;
                CloudMorningPackageResult cloudMorningPackageResult = (CloudMorningPackageResult) this.second;
                MorningPrepConfig morningPrepConfig = (MorningPrepConfig) this.third;
                BgmTrack bgmTrack = (BgmTrack) this.fourth;
                TimeBudget timeBudget = (TimeBudget) this.fifth;
                File file = (File) obj;
                file.getClass();
                androidx.emoji2.text.t_2 diagnosticExporter = packageFetcher.snapshotStore;
                List list = cloudMorningPackageResult.ttsParts;
                // The parent directory of the output file is passed along with the file itself; a
                // file without a parent gives null here.
                File file2 = file.getParentFile();
                ItemMapper itemMapper = new ItemMapper(6);
                diagnosticExporter.getClass();
                list.getClass();
                // The looked-up track is kept only in a local and fourth stays null, so every call
                // repeats the preset lookup against the config's current bgmId.
                if (bgmTrack == null) {
                    List list2 = ChoiceRegistry.presets;
                    bgmTrack = ChoiceRegistry.selectMorningPreset(morningPrepConfig.bgmId, new MorningHub((Context) diagnosticExporter.b, 27)).audioSource;
                }
                BgmTrack bgmTrack2 = bgmTrack;
                // The stage label "morning", the output file, its parent and the budget go to the
                // snapshot store, together with a PartDownloader built over the same file, track
                // and budget.
                diagnosticExporter.J(list, new ItemMapper(11), new ItemMapper(12), new ItemMapper(13), "morning", file, file2, timeBudget, itemMapper, new PartDownloader(diagnosticExporter, file, bgmTrack2, timeBudget, 1));
                return Unit.INSTANCE;
        }
    }
}
