/*
 * Pipeline step that takes a CloudMorningPackageResult, stores its context summary into the
 * persisted morning talk state, and then reports the mixing stage. The talk-state update runs
 * while holding the lock object kept by the t_2 instance, so it is serialized with other code that
 * locks the same object. The stage report runs after that lock is released.
 */
package app.dream;

import androidx.emoji2.text.t_2;
import functions.Mapper;
import app.morning.MorningHub;
import app.playback.DreamStateUpdate;
import app.playback.PreparationStepFunction;
import kotlin.Unit;
import app.lang.Artwork;

public final class PackageContextStep implements Mapper {
    public final t_2 emojiHolder;
    public final PreparationStepFunction logger;
    public final MorningHub packageStore;
    public final TimeBudget mixer;
    public final Artwork listener;
    public final DreamStateUpdate tracker;

    public PackageContextStep(t_2 diagnosticExporter, PreparationStepFunction preparationStepFunction, MorningHub morningHub, TimeBudget timeBudget, Artwork artwork, DreamStateUpdate dreamStateUpdate) {
        this.emojiHolder = diagnosticExporter;
        this.logger = preparationStepFunction;
        this.packageStore = morningHub;
        this.mixer = timeBudget;
        this.listener = artwork;
        this.tracker = dreamStateUpdate;
    }

    @Override
    public final Object invoke(Object obj) {
        CloudMorningPackageResult cloudMorningPackageResult = (CloudMorningPackageResult) obj;
        cloudMorningPackageResult.getClass();
        synchronized (this.emojiHolder.d) {
            this.logger.invoke("morning_package_context");
            String str = cloudMorningPackageResult.contextSummary;
            // A null contextSummary throws here, before the talk state is read or written.
            str.getClass();
            // The stored talk state is reloaded inside the lock, so the copy builds on the latest
            // persisted value and not on a cached one.
            MorningTalkState morningTalkState = MorningTalkState.copy(this.packageStore.loadTalkState(), null, str, null, 0L, 0L, 0L, null, false, 4087);
            try {
                // Any failure while saving is swallowed, so the step still goes on to the mixing
                // report and returns Unit.
                this.packageStore.persistTalkState(morningTalkState);
            } catch (Throwable th) {
            }
        }
        TimeBudget timeBudget = this.mixer;
        Artwork artwork = this.listener;
        t_2 diagnosticExporter = this.emojiHolder;
        DreamStateUpdate dreamStateUpdate = this.tracker;
        MorningHub morningHub = this.packageStore;
        PreparationStepFunction preparationStepFunction = this.logger;
        // Passes every collaborator to t_2.B together with a status text, the stage tag "MIXING"
        // and the value 82.
        t_2.B(timeBudget, artwork, diagnosticExporter, dreamStateUpdate, morningHub, preparationStepFunction, "让声音和背景合在一起…", "MIXING", 82);
        return Unit.INSTANCE;
    }
}
