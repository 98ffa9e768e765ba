/*
 * Deferred action that, when invoked, forwards a dream session's values together with the script,
 * voice, language, output file and its absolute path, audio sources, background track and pickup
 * trigger to WakeStore.commitDreamReady, and returns what that call returns. The session fields
 * are read from jobInfo at invoke time, not at construction.
 */
package app.dream;

import app.dream.session.DreamSessionState;
import java.io.File;
import java.util.ArrayList;

public final class PackageAudioTask implements functions.Action {
    public final WakeStore storage;
    public final DreamSessionState jobInfo;
    public final String script;
    public final String voice;
    public final String language;
    public final File outputFile;
    public final ArrayList audioSources;
    public final String backgroundTrack;
    public final PickupTrigger pickupTrigger;

    public PackageAudioTask(WakeStore storage, DreamSessionState jobInfo, String script, String voice, String language, File outputFile, ArrayList audioSources, String backgroundTrack, PickupTrigger pickupTrigger) {
        this.storage = storage;
        this.jobInfo = jobInfo;
        this.script = script;
        this.voice = voice;
        this.language = language;
        this.outputFile = outputFile;
        this.audioSources = audioSources;
        this.backgroundTrack = backgroundTrack;
        this.pickupTrigger = pickupTrigger;
    }

    @Override
    public final Object invoke() {
        DreamSessionState jobInfo = this.jobInfo;
        String id = jobInfo.sessionId;
        // targetPlaybackMillis is passed twice, as the start and as the session start;
        // executeAtMillis goes in as the end, configJson as the name and scriptJobId as the tag.
        long startMillis = jobInfo.targetPlaybackMillis;
        long endMillis = jobInfo.executeAtMillis;
        String name = jobInfo.configJson;
        String tag = jobInfo.scriptJobId;
        File outputFile = this.outputFile;
        String absolutePath = outputFile.getAbsolutePath();
        long sessionStartMillis = jobInfo.targetPlaybackMillis;
        return storage.commitDreamReady(id, startMillis, endMillis, name, tag, this.script, voice, language, outputFile, audioSources, backgroundTrack, absolutePath, pickupTrigger, sessionStartMillis);
    }
}
