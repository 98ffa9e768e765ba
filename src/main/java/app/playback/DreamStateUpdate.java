/*
 * Receives each generation progress update for one scene run and mirrors it into several places:
 * the foreground task text, the job store's stage, the run log and a state broadcast.
 * RescueCoordinator.isCancelled is checked first with every captured value, and when it reports
 * cancellation the update is dropped. The raw stage is mapped twice: once to a short lowercase
 * event name for the run log, and once to a MorningJobState for the job store. The stored run
 * record is then rewritten with only its stage event name changed.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import app.text.StringUtils;
import android.content.Intent;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dream.GenerationJob;
import app.dream.GenerationPickupClaim;
import app.dream.JobStore;
import app.dream.MorningJobState;
import app.dream.MorningRunRecord;
import app.dream.RunLogStore;
import functions.CoroutineBody;

public final class DreamStateUpdate implements CoroutineBody {
    public final RescueCoordinator session;
    public final JobStore repository;
    public final String sceneId;
    public final RunLogStore update;
    public final MorningRunRecord config;
    public final PickupMode mode;
    public final long timestamp;
    public final GenerationPickupClaim job;
    public final AtomicBoolean posted;

    public DreamStateUpdate(RescueCoordinator session, JobStore repository, String sceneId, RunLogStore update, MorningRunRecord config, PickupMode mode, long timestamp, GenerationPickupClaim job, AtomicBoolean posted) {
        this.session = session;
        this.repository = repository;
        this.sceneId = sceneId;
        this.update = update;
        this.config = config;
        this.mode = mode;
        this.timestamp = timestamp;
        this.job = job;
        this.posted = posted;
    }

    /**
     * Always returns Unit, whether or not the update was applied.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        String str;
        GenerationJob progress = (GenerationJob) obj;
        String str2 = progress.progressLabel;
        String str3 = progress.stage;
        if (!RescueCoordinator.isCancelled(this.mode, this.session, this.sceneId, this.timestamp, this.job, this.repository, this.update, this.posted)) {
            RepeatingTaskScope cVar = this.session.scope;
            // scope is set up by the coordinator elsewhere. Reading it before then raises Kotlin's
            // uninitialized-property exception instead of continuing with no target.
            if (cVar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("scope");
                throw null;
            }
            // The progress label is pushed to the task source only while the scope can still run.
            if (cVar.canRun()) {
                cVar.taskSource.invoke(str2);
            }
            // Known stages map to short names; for example, "VOICE" gives "voice". A blank stage
            // becomes "init", and any other unknown stage, such as "UPLOAD", is logged unchanged.
            switch (str3) {
                case "COLLECTING":
                    str = "collecting";
                    break;
                case "SCRIPTING":
                    str = "script";
                    break;
                case "VOICE":
                    str = "voice";
                    break;
                case "MIXING":
                    str = "mixing";
                    break;
                case "FINISHING":
                    str = "finish";
                    break;
                default:
                    str = StringUtils.isBlank(str3) ? "init" : str3;
                    break;
            }
            // COLLECTING is the default, so "COLLECTING" and any unknown stage both store
            // COLLECTING. "FINISHING" shares MIXING with "MIXING", because only four job states
            // are used here. Each hash case is confirmed with equals before it applies.
            MorningJobState morningJobState = MorningJobState.COLLECTING;
            switch (str3.hashCode()) {
                case -2020411386:
                    if (!str3.equals("MIXING")) {
                        break;
                    } else {
                        morningJobState = MorningJobState.MIXING;
                        break;
                    }
                case -1258414313:
                    if (!str3.equals("SCRIPTING")) {
                        break;
                    } else {
                        morningJobState = MorningJobState.SCRIPT;
                        break;
                    }
                case -917017009:
                    if (!str3.equals("FINISHING")) {
                        break;
                    } else {
                        morningJobState = MorningJobState.MIXING;
                        break;
                    }
                case 81848594:
                    if (!str3.equals("VOICE")) {
                        break;
                    } else {
                        morningJobState = MorningJobState.VOICE;
                        break;
                    }
            }
            JobStore.updateStage(this.repository, this.sceneId, morningJobState);
            Objects.toString(progress.status);
            // The event text is the progress label, a space and then the percentage with '%'; for
            // example, "Mixing audio" at 80 gives "Mixing audio 80%".
            this.update.appendEvent(this.sceneId, str, androidx.activity.SharedSteps.appendInt(new StringBuilder().append(str2).append(' '), progress.progressPercent, '%'));
            // Prefers the latest stored record for this run, and falls back to the snapshot
            // captured when this callback was built.
            MorningRunRecord findByRunId = this.update.findByRunId(this.sceneId);
            if (findByRunId == null) {
                findByRunId = this.config;
            }
            // Kotlin's copy$default keeps the source value wherever a mask bit is set. -32769
            // clears only bit 15, so the 16th argument, the mapped stage name, is the only field
            // replaced. 16383 keeps all of the remaining 14 fields.
            MorningRunRecord copy$default = MorningRunRecord.copy$default(findByRunId, null, 0L, 0L, null, null, 0L, null, null, null, 0L, 0L, 0L, 0L, false, false, str, 0L, 0L, false, null, null, null, null, 0, null, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, false, false, false, 0L, 0L, null, -32769, 16383);
            try {
                // A failed save is ignored, so the broadcast below still goes out.
                this.update.saveRun(copy$default);
            } catch (Throwable e2) {
            }
            // The broadcast is limited to the app's own package, so only this app's receivers see
            // the state change.
            this.session.sendBroadcast(new Intent("cn.alravio.chenhua.STATE_CHANGED").setPackage(this.session.getPackageName()));
        }
        return kotlin.Unit.INSTANCE;
    }
}
