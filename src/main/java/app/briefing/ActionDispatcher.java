/*
 * Dispatches one-argument callbacks by an integer kind, and each kind casts the stored target and
 * the argument to its own types. Kind 2 is the largest branch. It turns a cloud gateway JSON
 * response into a CloudMorningPackageResult through error mapping, script parsing with a repair
 * step, notes built from warnings and provider metadata, decoded inline TTS audio and a checked
 * audio-part manifest. The other kinds switch editor tabs, render collection elements, bind the
 * process to a network, reset or fail a DeferredResult, set a label, move a dream session to READY
 * or alarm_unconfirmed, finish a broadcast, or run a DispatchTask. The kind is fixed at
 * construction, so an instance always takes the same branch.
 */
package app.briefing;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.ListUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Base64;
import android.widget.TextView;

import androidx.activity.SharedSteps;
import androidx.emoji2.text.x_2;

import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.MainActivity;

import kotlin.collections.builders.ListBuilder;
import java.util.Collection;
import kotlin.collections.EmptyList;
import app.dream.AudioManifestValidator2;
import app.dream.CloudMorningAudioPartManifest;
import app.dream.CloudMorningPackageResult;
import app.dream.DeferredResult;
import app.dream.RouteKind;
import app.dream.DreamReadyArtifact;
import app.dream.EventSink;
import app.dream.GeneratedScript;
import app.dream.MorningRoutineRepository;
import app.dream.MorningTtsPart;
import app.dream.PickupNetworkState;
import app.dream.PickupTrigger;
import app.dream.RequestSession;
import app.dream.ScriptParser;
import app.dream.WebScriptParseResult;
import functions.CoroutineBody;
import functions.Mapper;
import app.background.AppHelpers;
import app.logging.Logger;
import app.playback.MorningPrepConfig;
import app.playback.DreamPreparer;
import app.review.DispatchTask;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.text.StringUtils;
import app.dream.support.PayHelper;
import kotlin.Unit;
import app.voice.VoicePreset;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public final class ActionDispatcher implements Mapper {
    /**
     * Selects the branch in invoke. Values 0 to 10 have their own case, and any other value runs
     * target as a DispatchTask.
     */
    public final int kind;
    /**
     * Its type depends on kind, for example RoutineEditorController for 0, EventSink for 2 and
     * Context for 3, and the argument's type is fixed per kind in the same way.
     */
    public final Object target;

    /**
     * Builds a kind-2 response parser that keeps only the event sink, and the repository, config,
     * voice and trigger time are not stored. The sink may be null, which only skips the
     * provider-meta report.
     */
    public ActionDispatcher(MorningRoutineRepository aRepository, MorningPrepConfig aConfig, VoicePreset aVoice, long aTriggerMillis, EventSink aEventSink) {
        this.kind = 2;
        this.target = aEventSink;
    }

    /**
     * The caller must pair kind with a target of the type that kind's case casts to, or invoke
     * throws ClassCastException.
     */
    public ActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** The name UpdateChecker calls invoke by. */
    public final Object accept(Object obj) {
        return invoke(obj);
    }

    /**
     * Returns Unit for side-effect kinds and a value for kinds 1, 2, 3, 4, 8 and 9, and kind 2 may
     * also return null or throw as described below.
     */
    @Override
    public final Object invoke(Object obj) {
        List emptyList = EmptyList.INSTANCE;
        Unit unit = Unit.INSTANCE;
        // Read only by kind 9, where it starts true and is cleared when any blocking condition
        // holds.
        boolean unconfirmed = true;
        switch (kind) {
            case 0:
                RoutineEditorController editor = (RoutineEditorController) target;
                // The tab index is clamped to 0..2 while the raw offset is still passed on: from
                // tab 2 with offset +1, clampInt(3, 0, 2) gives 2 and switchTab(2, 1) is called.
                int offset = ((Integer) obj).intValue();
                int selectedTab = editor.selectedTab;
                editor.switchTab(AppHelpers.clampInt(selectedTab + offset, 0, 2), offset);
                return unit;
            case 1:
                // The identity check stops a collection that contains itself from recursing
                // endlessly while its elements are turned into text.
                if (obj == ((Collection) target)) {
                    return "(this Collection)";
                }
                return String.valueOf(obj);
            case 2:
                EventSink eventSink = (EventSink) target;
                JSONObject response = (JSONObject) obj;
                // A missing or false ok flag counts as an error, and blank code and message fall
                // back to defaults, so a response of just ok false yields the error result
                // cloud_error:Cloud gateway failed.
                if (!response.optBoolean("ok", false)) {
                    JSONObject error = response.optJSONObject("error");
                    String code = error != null ? error.optString("code") : null;
                    // optString returns an empty string for a missing key, so these null branches
                    // matter only when there is no error object at all.
                    if (code == null) {
                        code = "";
                    }
                    if (StringUtils.isBlank(code)) {
                        code = "cloud_error";
                    }
                    String message = error != null ? error.optString("message") : null;
                    if (message == null) {
                        message = "";
                    }
                    if (StringUtils.isBlank(message)) {
                        message = "Cloud gateway failed";
                    }
                    return new CloudMorningPackageResult(code + ":" + message);
                }
                // Without a script object, no parse is attempted.
                JSONObject script = response.optJSONObject("script");
                if (script == null) {
                    return new CloudMorningPackageResult("parse_error:no_script");
                }
                String scriptJson = script.toString();
                WebScriptParseResult parseResult;
                // Parse the script as sent, then a repaired copy, before falling back.
                try {
                    GeneratedScript parsed = ScriptParser.parseScript(ScriptParser.extractJsonObject(scriptJson), "normal");
                    parseResult = new WebScriptParseResult(parsed, "normal");
                } catch (Throwable th) {
                    try {
                        GeneratedScript repaired = ScriptParser.parseScript(ScriptParser.extractJsonObject(ScriptParser.repairJson(scriptJson)), "fixed");
                        parseResult = new WebScriptParseResult(repaired, "fixed");
                    } catch (Throwable th2) {
                        parseResult = new WebScriptParseResult(ScriptParser.FALLBACK_SCRIPT, "fallback");
                    }
                }
                // The parse method becomes part of the source tag below, as cloud:normal or
                // cloud:fixed. A fallback script is never returned as a cloud package and is
                // reported as parse_error:fallback.
                String method = parseResult.method;
                if (method.equals("fallback")) {
                    return new CloudMorningPackageResult("parse_error:fallback");
                }
                // Warnings are trimmed and blank ones dropped, then copied into a mutable list
                // that collects every later note.
                JSONArray warningsArray = script.optJSONArray("warnings");
                List warnings;
                if (warningsArray == null) {
                    warnings = emptyList;
                } else {
                    ListBuilder warningsBuilder = PayHelper.createBulletList();
                    int warningCount = warningsArray.length();
                    for (int index = 0; index < warningCount; index++) {
                        String warning = warningsArray.optString(index);
                        String trimmed = StringUtils.trim(warning).toString();
                        if (!StringUtils.isBlank(trimmed)) {
                            warningsBuilder.add(trimmed);
                        }
                    }
                    warnings = PayHelper.sealList(warningsBuilder);
                }
                ArrayList notes = ListUtils.toMutableList(warnings);
                String provider = response.optString("provider", "unknown");
                JSONObject providerMeta = response.optJSONObject("providerMeta");
                // metaSummary is one space-separated line of key=value pairs for the event sink,
                // while the labeled notes further down carry the same fields as readable lines.
                String metaSummary;
                if (providerMeta != null) {
                    ArrayList metaParts = new ArrayList();
                    String policy = providerMeta.optString("scriptAttemptPolicy", "default");
                    MorningRoutineRepository.appendPair(metaParts, "policy", policy);
                    String attemptName = providerMeta.optString("attemptName", "");
                    MorningRoutineRepository.appendPair(metaParts, "attempt", attemptName);
                    String thinkingMode = providerMeta.optString("thinking", "");
                    MorningRoutineRepository.appendPair(metaParts, "thinking", thinkingMode);
                    String reasoningEffort = providerMeta.optString("reasoningEffort", "");
                    MorningRoutineRepository.appendPair(metaParts, "reasoning", reasoningEffort);
                    // Both defaults are -1, so maxTokens is listed only when positive, while
                    // elapsedMs is listed when zero as well.
                    int maxTokens = providerMeta.optInt("maxTokens", -1);
                    if (maxTokens > 0) {
                        metaParts.add("maxTokens=" + maxTokens);
                    }
                    long elapsedMs = providerMeta.optLong("elapsedMs", -1L);
                    if (elapsedMs >= 0) {
                        metaParts.add("elapsedMs=" + elapsedMs);
                    }
                    String promptSource = providerMeta.optString("promptSource", "");
                    MorningRoutineRepository.appendPair(metaParts, "promptSource", promptSource);
                    String promptHash = providerMeta.optString("promptSpecHash", "");
                    MorningRoutineRepository.appendPair(metaParts, "promptHash", promptHash);
                    String requestId = providerMeta.optString("requestId", "");
                    MorningRoutineRepository.appendPair(metaParts, "requestId", requestId);
                    // Each attempt becomes name, an optional /thinking, then :ok or :failed, plus
                    // up to 80 characters of detail. For example, name a, thinking on, ok true and
                    // no detail gives a/on:ok. Non-object entries are skipped, and the summaries
                    // are joined with a vertical bar.
                    JSONArray attempts = providerMeta.optJSONArray("attempts");
                    if (attempts != null && attempts.length() > 0) {
                        ListBuilder attemptsBuilder = PayHelper.createBulletList();
                        int attemptCount = attempts.length();
                        for (int index = 0; index < attemptCount; index++) {
                            JSONObject attempt = attempts.optJSONObject(index);
                            if (attempt != null) {
                                String name = attempt.optString("name", "unknown");
                                String attemptThinking = attempt.optString("thinking", "");
                                boolean attemptOk = attempt.optBoolean("ok", false);
                                String attemptDetail = attempt.optString("detail", "");
                                StringBuilder sb = new StringBuilder();
                                sb.append(name);
                                if (!StringUtils.isBlank(attemptThinking)) {
                                    sb.append("/");
                                    sb.append(attemptThinking);
                                }
                                sb.append(attemptOk ? ":ok" : ":failed");
                                if (!StringUtils.isBlank(attemptDetail)) {
                                    sb.append(":");
                                    sb.append(StringUtils.take(80, attemptDetail));
                                }
                                attemptsBuilder.add(sb.toString());
                            }
                        }
                        ListBuilder attemptSummaries = PayHelper.sealList(attemptsBuilder);
                        if (!attemptSummaries.isEmpty()) {
                            metaParts.add("attempts=" + ListUtils.joinToString(attemptSummaries, "|", null, null, null, 62));
                        }
                    }
                    metaSummary = ListUtils.joinToString(metaParts, " ", null, null, null, 62);
                } else {
                    metaSummary = "";
                }
                // The notes come in this order: trimmed warnings, the gateway line, the labeled
                // provider fields, then the quota line.
                notes.add("cloud gateway: " + provider);
                List metaNotes;
                if (providerMeta == null) {
                    metaNotes = emptyList;
                } else {
                    ArrayList labeledParts = new ArrayList();
                    String policy = providerMeta.optString("scriptAttemptPolicy", "default");
                    MorningRoutineRepository.appendLabeledPair(labeledParts, "cloud script policy", policy);
                    String attemptName = providerMeta.optString("attemptName", "");
                    MorningRoutineRepository.appendLabeledPair(labeledParts, "cloud script attempt", attemptName);
                    String thinkingMode = providerMeta.optString("thinking", "");
                    MorningRoutineRepository.appendLabeledPair(labeledParts, "cloud script thinking", thinkingMode);
                    String reasoningEffort = providerMeta.optString("reasoningEffort", "");
                    MorningRoutineRepository.appendLabeledPair(labeledParts, "cloud reasoning effort", reasoningEffort);
                    int maxTokens = providerMeta.optInt("maxTokens", -1);
                    if (maxTokens > 0) {
                        labeledParts.add("cloud max tokens: " + maxTokens);
                    }
                    long elapsedMs = providerMeta.optLong("elapsedMs", -1L);
                    if (elapsedMs >= 0) {
                        labeledParts.add("cloud script elapsed ms: " + elapsedMs);
                    }
                    String promptSource = providerMeta.optString("promptSource", "");
                    MorningRoutineRepository.appendLabeledPair(labeledParts, "cloud prompt source", promptSource);
                    String promptHash = providerMeta.optString("promptSpecHash", "");
                    MorningRoutineRepository.appendLabeledPair(labeledParts, "cloud prompt hash", promptHash);
                    String requestId = providerMeta.optString("requestId", "");
                    MorningRoutineRepository.appendLabeledPair(labeledParts, "cloud request id", requestId);
                    metaNotes = labeledParts;
                }
                Iterator it = metaNotes.iterator();
                while (it.hasNext()) {
                    notes.add((String) it.next());
                }
                JSONObject quota = response.optJSONObject("quota");
                if (quota != null) {
                    // A quota object without remaining shows -1.
                    notes.add("cloud quota remaining: " + quota.optInt("remaining", -1));
                }
                // The summary goes through recordFailure under morning_package_provider_meta
                // whenever it is non-blank and a sink exists, whether or not anything failed.
                if (!StringUtils.isBlank(metaSummary) && eventSink != null) {
                    eventSink.recordFailure("morning_package_provider_meta", metaSummary);
                }
                // A blank context_summary falls back to the generic summary text, which is used
                // both in the script and in the result.
                String contextSummary = script.optString("context_summary");
                if (StringUtils.isBlank(contextSummary)) {
                    contextSummary = null;
                }
                String summary = contextSummary == null ? "cloud morning package" : contextSummary;
                String source = "cloud:".concat(method);
                GeneratedScript parsedScript = parseResult.script;
                // Keeps the title, delivery note and segments from the parsed script but replaces
                // the source, notes and summary.
                GeneratedScript cloudScript = new GeneratedScript(parsedScript.title, parsedScript.deliveryNote, parsedScript.segments, source, notes, summary);
                JSONArray ttsArray = response.optJSONArray("ttsParts");
                List ttsParts;
                if (ttsArray == null) {
                    ttsParts = emptyList;
                } else {
                    ListBuilder ttsBuilder = PayHelper.createBulletList();
                    int ttsCount = ttsArray.length();
                    for (int index = 0; index < ttsCount; index++) {
                        JSONObject part = ttsArray.optJSONObject(index);
                        if (part != null) {
                            // Inline TTS parts are lenient. Non-objects, blank or undecodable
                            // base64 and empty audio are skipped silently, partIndex defaults to
                            // the 1-based position and format defaults to wav.
                            int partIndex = part.optInt("partIndex", index + 1);
                            String base64 = SharedSteps.optString(part, "audioBase64", "");
                            if (!StringUtils.isBlank(base64)) {
                                byte[] audio;
                                try {
                                    // Flag 0 is Base64.DEFAULT. A malformed string throws
                                    // IllegalArgumentException, which is caught so that only this
                                    // part is dropped.
                                    audio = Base64.decode(base64, 0);
                                } catch (Exception unused) {
                                    continue;
                                }
                                if (audio.length != 0) {
                                    String format = part.optString("format", "wav");
                                    if (StringUtils.isBlank(format)) {
                                        format = "wav";
                                    }
                                    ttsBuilder.add(new MorningTtsPart(partIndex, audio, format, null));
                                }
                            }
                        }
                    }
                    ttsParts = PayHelper.sealList(ttsBuilder);
                }
                // Unlike the TTS parts, the audio manifest is strict. An absent key means no
                // parts, but a non-array value or any bad entry makes the whole call log and
                // return null, and a size outside 1 to 32 throws.
                List audioParts;
                if (!response.has("audioParts")) {
                    audioParts = emptyList;
                } else {
                    JSONArray manifestArray = response.optJSONArray("audioParts");
                    if (manifestArray == null) {
                        Logger.log("morning_package_audio_manifest_not_array");
                        return null;
                    }
                    int manifestSize = manifestArray.length();
                    // Allowed sizes are 1 through 32, so 0 or 33 entries throw
                    // IllegalStateException carrying the count.
                    if (1 > manifestSize || manifestSize >= 33) {
                        throw new IllegalStateException("morning_package_audio_manifest_size:" + manifestArray.length());
                    }
                    ListBuilder manifestBuilder = PayHelper.createBulletList();
                    int manifestCount = manifestArray.length();
                    for (int index = 0; index < manifestCount; index++) {
                        JSONObject entry = manifestArray.optJSONObject(index);
                        if (entry == null) {
                            Logger.log(SharedSteps.prefixInt(index, "morning_package_audio_manifest_item_invalid:"));
                            return null;
                        }
                        Object rawIndex = entry.opt("partIndex");
                        Number indexNumber = rawIndex instanceof Number ? (Number) rawIndex : null;
                        if (indexNumber == null) {
                            Logger.log(SharedSteps.prefixInt(index, "morning_package_audio_manifest_index_invalid:"));
                            return null;
                        }
                        // partIndex must be an integral number from 1 to 32. A value of 2.5
                        // truncates to 2, then 2.5 != 2 rejects it, and the log carries the
                        // truncated value rather than the position.
                        int partNumber = indexNumber.intValue();
                        if (indexNumber.doubleValue() != partNumber || partNumber < 1 || partNumber >= 33) {
                            Logger.log(SharedSteps.prefixInt(partNumber, "morning_package_audio_manifest_index_invalid:"));
                            return null;
                        }
                        String audioUrl = SharedSteps.optString(entry, "audioUrl", "");
                        // The format is lowercased with Locale.ROOT, independent of the device
                        // locale, before the audioExtensions lookup.
                        String audioFormat = SharedSteps.optString(entry, "format", "").toLowerCase(Locale.ROOT);
                        boolean ready = entry.optBoolean("ready", false);
                        long byteLength = entry.optLong("byteLength", 0L);
                        // Every entry must be ready, with a non-blank URL, a positive byteLength
                        // and a listed format, while etag may be empty.
                        if (!ready || StringUtils.isBlank(audioUrl) || byteLength <= 0 || !MorningRoutineRepository.audioExtensions.contains(audioFormat)) {
                            Logger.log(SharedSteps.prefixInt(partNumber, "morning_package_audio_manifest_incomplete:"));
                            return null;
                        }
                        String etag = SharedSteps.optString(entry, "etag", "");
                        manifestBuilder.add(new CloudMorningAudioPartManifest(partNumber, audioUrl, audioFormat, byteLength, etag, ready));
                    }
                    // The assembled list gets a final check in validateAudioManifest, and that
                    // call's result becomes the audio parts.
                    audioParts = AudioManifestValidator2.validateAudioManifest(PayHelper.sealList(manifestBuilder));
                }
                JSONObject searchMeta = response.optJSONObject("searchMeta");
                String searchMetaJson = searchMeta != null ? searchMeta.toString() : null;
                // searchMeta is passed on as its JSON text, or as an empty string when absent.
                return new CloudMorningPackageResult(cloudScript, provider, null, summary, ttsParts, audioParts, searchMetaJson == null ? "" : searchMetaJson);
            case 3:
                Context context = (Context) target;
                Network network = (Network) obj;
                // Returns false when no ConnectivityManager is available, and otherwise the result
                // of bindProcessToNetwork, boxed as a Boolean.
                Object systemService = context.getSystemService("connectivity");
                ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
                return connectivityManager != null && connectivityManager.bindProcessToNetwork(network);
            case 4:
                CoroutineBody coroutineBody = (CoroutineBody) target;
                RequestSession requestContext = (RequestSession) obj;
                // Calls the body with the session and a fresh IOException carrying the
                // system_get_retained_transfer message, and returns whatever the body returns.
                return coroutineBody.invoke(requestContext, new IOException("system_get_retained_transfer"));
            case 5:
                DeferredResult deferredResult = (DeferredResult) obj;
                // Resets the deferred result only when its value equals target under null-safe
                // equality, and leaves a result holding anything else as is.
                if (Intrinsics.areEqual(deferredResult.value, target)) {
                    deferredResult.value = null;
                    deferredResult.done = false;
                    deferredResult.listeners = new PickupNetworkState(31);
                }
                return unit;
            case 6:
                Throwable failure = (Throwable) target;
                DeferredResult failedResult = (DeferredResult) obj;
                // Overwrites any earlier failure on the result without changing other state.
                failedResult.failure = failure;
                return unit;
            case 7:
                x_2 binding = (x_2) target;
                // A null resource id clears the label to an empty string, and a missing TextView
                // makes this a no-op.
                Number resId = (Integer) obj;
                TextView textView = (TextView) binding.c;
                if (textView != null) {
                    String label = null;
                    if (resId != null) {
                        // The string is resolved through the activity held by the target.
                        label = ((MainActivity) binding.a).getString(resId.intValue());
                    }
                    textView.setText(label != null ? label : "");
                }
                return unit;
            case 8:
                DreamReadyArtifact artifact = (DreamReadyArtifact) target;
                DreamSessionState session = (DreamSessionState) obj;
                ThreadPoolExecutor playbackExecutor = ChenhuaPlaybackService.playbackExecutor;
                String audioPath = artifact.audioPath;
                long committedAt = artifact.committedAtMillis;
                String scriptTitle = artifact.scriptTitle;
                String scriptText = artifact.scriptText;
                PickupTrigger readyOrigin = artifact.readyOrigin;
                // Copies the session to READY with the artifact's audio path, title and text, and
                // committedAt is written into two fields. The delivery path becomes RESCUE for a
                // PLAYBACK_RESCUE origin and otherwise keeps the session's own.
                return DreamSessionState.copy$default(session, null, 0L, DreamSessionStatus.READY, 0L, false, null, audioPath, null, null, null, null, committedAt, 0L, 0L, null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, scriptTitle, scriptText, null, null, committedAt, readyOrigin, readyOrigin == PickupTrigger.PLAYBACK_RESCUE ? RouteKind.RESCUE : session.deliveryPath, null, 0L, null, 0L, 0L, false, 0L, -4233, 65075);
            case 9:
                DreamPreparer rescueSettings = (DreamPreparer) target;
                DreamSessionState current = (DreamSessionState) obj;
                // The session is marked alarm_unconfirmed only while the preparer still owns the run and
                // nothing has moved it on yet. That means not superseded, no mainline failure, no
                // rescue or playback started, and a status that is not final. In every other case
                // it is returned unchanged.
                if (!rescueSettings.service.canRun() || current.superseded || current.mainlineFailureAtMillis > 0 || current.rescueStartedAtMillis > 0 || current.playbackStartedAtMillis > 0 || DreamPreparer.isTerminalState(current.status)) {
                    unconfirmed = false;
                }
                // The copy sets a user-facing message and the alarm_unconfirmed reason, and the
                // original object comes back untouched when any condition above blocks it.
                return !unconfirmed ? current : DreamSessionState.copy$default(current, null, 0L, null, 0L, false, null, null, "播放闹钟确认失败", null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, 0L, 0L, "alarm_unconfirmed", null, null, null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -67109121, 65535);
            case 10:
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) target;
                // Any throwable from finish is swallowed, so a broadcast already finished
                // elsewhere does not crash the caller.
                try {
                    pendingResult.finish();
                } catch (Throwable ignored) {
                }
                return unit;
            default:
                // Every kind not listed above lands here, so a wrong kind with a target that is
                // not a DispatchTask fails with ClassCastException.
                DispatchTask dispatchTask = (DispatchTask) target;
                dispatchTask.invoke();
                return unit;
        }
    }
}
