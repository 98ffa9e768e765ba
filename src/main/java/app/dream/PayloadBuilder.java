/*
 * Collects the pieces of a finished generation and commits them as a ready record through
 * WakeStore; the Action's variant picks the morning or dream flow. The morning branch takes the
 * target time from the prep config, the script title and joined segments, and the part indexes. It
 * also writes a JSON manifest of audio parts before calling commitReady. The dream branch takes
 * the plan from the session's configJson, the handoff job id, the selected script and the part
 * indexes, then calls commitDreamReady. Both branches pass the output file and its absolute path,
 * and rethrow checked failures unchanged.
 */
package app.dream;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chunking.ListUtils;
import app.chunking.MapUtils;
import functions.Action;
import app.playback.DreamScriptSelection;
import app.playback.MorningPrepConfig;
import app.dream.session.DreamSessionState;

public final class PayloadBuilder implements Action {
    public final int variant;
    /**
     * api, job, payload, target and source are typed per constructor. Variant 0 holds a String
     * job, a MorningPrepConfig, a GeneratedScript and a CloudMorningPackageResult; variant 1 holds
     * a DreamSessionState, a CloudScriptHandoff, a DreamScriptSelection and a CloudDreamResult.
     */
    public final Object api;
    public final String jobId;
    public final Object job;
    public final File file;
    public final String jobType;
    public final long timestamp;
    public final long expiresAt;
    public final Object payload;
    public final Object target;
    public final Object source;
    public final PickupTrigger options;

    /**
     * Builds the morning variant, in which job is a plain String.
     */
    public PayloadBuilder(WakeStore api, String jobId, long timestamp, long expiresAt, MorningPrepConfig payload, String jobType, String job, GeneratedScript target, CloudMorningPackageResult source, File file, PickupTrigger options) {
        this.variant = 0;
        this.api = api;
        this.jobId = jobId;
        this.timestamp = timestamp;
        this.expiresAt = expiresAt;
        this.payload = payload;
        this.jobType = jobType;
        this.job = job;
        this.target = target;
        this.source = source;
        this.file = file;
        this.options = options;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.variant) {
                case 0:
                    WakeStore wakeStore = (WakeStore) this.api;
                    MorningPrepConfig morningPrepConfig = (MorningPrepConfig) this.payload;
                    String morningJob = (String) this.job;
                    GeneratedScript generatedScript = (GeneratedScript) this.target;
                    CloudMorningPackageResult cloudMorningPackageResult = (CloudMorningPackageResult) this.source;
                    // The prep config's updatedAtMillis goes into the commit as the target time.
                    long targetMillis = morningPrepConfig.updatedAtMillis;
                    String scriptId = generatedScript.title;
                    String scriptLabel = generatedScript.joinSegments();
                    String morningScript = cloudMorningPackageResult.searchMetaJson;
                    Iterable parts = cloudMorningPackageResult.ttsParts;
                    // partIndexes keeps the ttsParts order, while the JSON array below is sorted,
                    // so the two lists can differ in order.
                    ArrayList partIndexes = new ArrayList(ListUtils.collectionSizeOrDefault(parts));
                    Iterator partIterator = parts.iterator();
                    while (partIterator.hasNext()) {
                        partIndexes.add(Integer.valueOf(((MorningTtsPart) partIterator.next()).partIndex));
                    }
                    JSONArray jSONArray = new JSONArray();
                    Iterable manifests = cloudMorningPackageResult.audioParts;
                    int capacity = MapUtils.mapCapacity(ListUtils.collectionSizeOrDefault(manifests));
                    // The manifest map's capacity has a floor of 16 entries.
                    if (capacity < 16) {
                        capacity = 16;
                    }
                    LinkedHashMap manifestsByIndex = new LinkedHashMap(capacity);
                    Iterator manifestIterator = manifests.iterator();
                    while (manifestIterator.hasNext()) {
                        Object next = manifestIterator.next();
                        // Keyed by partIndex; when two manifests share an index, the later one
                        // replaces the earlier.
                        manifestsByIndex.put(((CloudMorningAudioPartManifest) next).partIndex, next);
                    }
                    // Parts are written in the order of SortComparator(6), each joined to its
                    // manifest by partIndex.
                    Iterator sortedIterator = ListUtils.sortedWith(parts, new SortComparator(6)).iterator();
                    while (sortedIterator.hasNext()) {
                        MorningTtsPart audioPart = (MorningTtsPart) sortedIterator.next();
                        CloudMorningAudioPartManifest cloudMorningAudioPartManifest = (CloudMorningAudioPartManifest) manifestsByIndex.get(audioPart.partIndex);
                        JSONObject put = new JSONObject().put("partIndex", audioPart.partIndex).put("format", audioPart.format);
                        File partFile = audioPart.audioFile;
                        long length;
                        // byteLength comes from the audio file when one exists, otherwise from the
                        // length of the in-memory bytes.
                        if (partFile != null) {
                            length = partFile.length();
                        } else {
                            length = audioPart.audioBytes.length;
                        }
                        JSONObject put2 = put.put("byteLength", length);
                        String audioUrl;
                        if (cloudMorningAudioPartManifest == null) {
                            audioUrl = null;
                        } else {
                            audioUrl = cloudMorningAudioPartManifest.audioUrl;
                        }
                        // A part without a manifest, or a manifest without a url or etag, gets
                        // empty strings. For example, part 2 with a 4096-byte file and no manifest
                        // yields partIndex 2, byteLength 4096 and empty audioUrl and etag.
                        if (audioUrl == null) {
                            audioUrl = "";
                        }
                        String etag = cloudMorningAudioPartManifest != null ? cloudMorningAudioPartManifest.etag : null;
                        if (etag == null) {
                            etag = "";
                        }
                        jSONArray.put(put2.put("audioUrl", audioUrl).put("etag", etag));
                    }
                    String partsJson = jSONArray.toString();
                    File morningFile = this.file;
                    String absolutePath = morningFile.getAbsolutePath();
                    // this.timestamp fills two argument positions of commitReady, and the file's
                    // absolute path is passed next to the file itself.
                    return wakeStore.commitReady(this.jobId, this.timestamp, this.expiresAt, targetMillis, this.jobType, morningJob, scriptId, scriptLabel, morningScript, morningFile, partIndexes, partsJson, absolutePath, this.options, this.timestamp);
                default:
                    WakeStore dreamWakeStore = (WakeStore) this.api;
                    DreamSessionState dreamSessionState = (DreamSessionState) this.job;
                    CloudScriptHandoff cloudScriptHandoff = (CloudScriptHandoff) this.payload;
                    DreamScriptSelection dreamScriptSelection = (DreamScriptSelection) this.target;
                    CloudDreamResult cloudDreamResult = (CloudDreamResult) this.source;
                    // The session's configJson is passed as the plan argument of commitDreamReady.
                    String planId = dreamSessionState.configJson;
                    String handoffJobId = cloudScriptHandoff.jobId;
                    GeneratedScript selectedScript = dreamScriptSelection.script;
                    String selectedScriptId = selectedScript.title;
                    String selectedLabel = selectedScript.joinSegments();
                    String dreamScript = cloudDreamResult.searchMetaJson;
                    Iterable dreamParts = cloudDreamResult.ttsParts;
                    // Dream part indexes follow ttsParts order; no manifest JSON is built in this
                    // branch.
                    ArrayList dreamPartIndexes = new ArrayList(ListUtils.collectionSizeOrDefault(dreamParts));
                    Iterator dreamPartIterator = dreamParts.iterator();
                    while (dreamPartIterator.hasNext()) {
                        dreamPartIndexes.add(Integer.valueOf(((TtsAudioPart) dreamPartIterator.next()).partIndex));
                    }
                    File dreamFile = this.file;
                    String dreamAbsolutePath = dreamFile.getAbsolutePath();
                    return dreamWakeStore.commitDreamReady(this.jobId, this.timestamp, this.expiresAt, planId, handoffJobId, selectedScriptId, selectedLabel, dreamScript, dreamFile, dreamPartIndexes, this.jobType, dreamAbsolutePath, this.options, this.timestamp);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the dream variant; the arguments arrive in a different order from the morning
     * constructor but fill the same fields.
     */
    public PayloadBuilder(WakeStore api, String jobId, long timestamp, long expiresAt, DreamSessionState job, CloudScriptHandoff payload, DreamScriptSelection target, CloudDreamResult source, File file, String jobType, PickupTrigger options) {
        this.variant = 1;
        this.api = api;
        this.jobId = jobId;
        this.timestamp = timestamp;
        this.expiresAt = expiresAt;
        this.job = job;
        this.payload = payload;
        this.target = target;
        this.source = source;
        this.file = file;
        this.jobType = jobType;
        this.options = options;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
