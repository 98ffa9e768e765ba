/*
 * Implements one coroutine body with four branches, chosen by classId: running an optional action,
 * building the review feed for ShareCardPresenter, and loading commerce data for two activity
 * types. invoke casts its arguments and hands off to create, which builds a fresh instance with
 * the same classId and receiver. The new instance's invokeSuspend then does the work. The review
 * branch reads morning run records and recent dream sessions and turns each into a ReviewItem with
 * status text, colour and texts. It flags which items have a playable audio file and returns at
 * most eight items sorted by TimestampComparator(0).
 */
package app.review;

import kotlin.jvm.internal.Intrinsics;
import app.data.CommerceRepository;
import app.config.ClipEntry;
import app.playback.MorningPrepConfig;
import app.dream.DreamMode;
import app.dream.MorningReadyArtifact;
import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RouteKind;
import app.dream.RunLogStore;
import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import support.AppUtils;
import app.dream.support.DreamUtils;
import app.morning.MorningHub;
import app.common.CommonUtils;
import app.voice.BgmEntry;
import app.voice.DreamBgmCatalog;
import app.voice.VoicePresetCatalog;
import app.voice.DreamScriptCatalog;
import app.voice.VoicePreset;

import cn.alravio.chenhua.CommerceAccountActivity;
import cn.alravio.chenhua.CommerceBaseActivity;

import com.yixu.chenhua.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Coroutine body shared by several screens; {@link #classId} selects which one runs.
 */
public final class ReviewFeedLoader extends app.coroutines.SuspendLambda implements functions.CoroutineBody {
    /**
     * Picks the branch in create and invokeSuspend. The values 0, 1 and 2 have their own cases,
     * and any other value takes the default branch, which treats receiver as a
     * CommerceBaseActivity.
     */
    public final int classId;
    /**
     * Input for the branch: a functions.Action for 0 (it may be null), a ShareCardPresenter for 1,
     * a CommerceAccountActivity for 2, and a CommerceBaseActivity otherwise. It is cast, not
     * checked, so a receiver of the wrong type fails with ClassCastException.
     */
    public final Object receiver;

    public ReviewFeedLoader(Object receiver, kotlin.coroutines.Continuation continuation, int classId) {
        // The 2 matches the two arguments that invoke accepts, a scope and a continuation.
        super(2, continuation);
        this.classId = classId;
        this.receiver = receiver;
    }

    /**
     * Builds a fresh instance for the given continuation and keeps classId and receiver; value is
     * ignored. The casts make a receiver of the wrong type fail here, before any branch work runs.
     */
    @Override
    public final kotlin.coroutines.Continuation create(kotlin.coroutines.Continuation continuation, Object value) {
        int classId = this.classId;
        Object receiver = this.receiver;
        switch (classId) {
            case 0:
                return new ReviewFeedLoader((functions.Action) receiver, continuation, 0);
            case 1:
                return new ReviewFeedLoader((ShareCardPresenter) receiver, continuation, 1);
            case 2:
                return new ReviewFeedLoader((CommerceAccountActivity) receiver, continuation, 2);
            default:
                return new ReviewFeedLoader((CommerceBaseActivity) receiver, continuation, 3);
        }
    }

    /**
     * Every branch does the same thing: it creates a fresh instance through create and runs its
     * invokeSuspend with Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int classId = this.classId;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) obj;
        kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) obj2;
        switch (classId) {
            case 0:
                return ((ReviewFeedLoader) create(continuation, coroutineScope)).invokeSuspend(unit);
            case 1:
                return ((ReviewFeedLoader) create(continuation, coroutineScope)).invokeSuspend(unit);
            case 2:
                return ((ReviewFeedLoader) create(continuation, coroutineScope)).invokeSuspend(unit);
            default:
                return ((ReviewFeedLoader) create(continuation, coroutineScope)).invokeSuspend(unit);
        }
    }

    /**
     * Each branch first passes the resume value to DreamUtils.rethrowWrapped and only then does
     * its work. Branch 1 returns the review list, and branches 2 and default return whatever the
     * repository load returns.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        int classId = this.classId;
        Object receiver = this.receiver;
        switch (classId) {
            case 0:
                {
                    DreamUtils.rethrowWrapped(obj);
                    functions.Action action = (functions.Action) receiver;
                    kotlin.Unit unit;
                    // A null action is allowed; the branch then returns null instead of Unit.
                    if (action != null) {
                        action.invoke();
                        unit = kotlin.Unit.INSTANCE;
                    } else {
                        unit = null;
                    }
                    return unit;
                }
            case 1:
                {
                    DreamUtils.rethrowWrapped(obj);
                    ShareCardPresenter shareCardPresenter = (ShareCardPresenter) receiver;
                    // Status colours for the pairs below: warm_muted for prepared but unplayed,
                    // status_success for played, and status_orange for fallback and rescue
                    // outcomes.
                    Integer num = R.color.warm_muted;
                    Integer num2 = R.color.status_success;
                    WakeStore wakeStore = shareCardPresenter.wavWriter;
                    Integer num3 = R.color.status_orange;
                    // Read once, so every record in this pass is compared with the same current
                    // time when future-dated runs are filtered.
                    long jCurrentTimeMillis = System.currentTimeMillis();
                    Object runLogCompanion = RunLogStore.LOCK;
                    Iterable recentRuns = shareCardPresenter.repository.listDistinctRuns();
                    ArrayList arrayList = new ArrayList<>();
                    for (Object obj2 : recentRuns) {
                        // Dream runs are left out here; dream cards come from the session store
                        // further down.
                        if (!app.dream3.DreamUtils.isDream((MorningRunRecord) obj2)) {
                            arrayList.add(obj2);
                        }
                    }
                    // Keeps one record per target time (or run), preferring the most telling outcome.
                    LinkedHashMap linkedHashMap = new LinkedHashMap<>();
                    app.chunking.LineSequence runSequence = new app.chunking.LineSequence(1, arrayList);
                    TextTransform textTransform = new TextTransform(27);
                    // Records pass through a FilteringSequence driven by TextTransform(27) before
                    // deduplication, so only records it yields reach the map.
                    kotlin.sequences.FilteringSequence filteredRuns = new kotlin.sequences.FilteringSequence(runSequence, false, textTransform);
                    java.util.Iterator runIterator = filteredRuns.iterator();
                    while (runIterator.hasNext()) {
                        MorningRunRecord morningRunRecord = (MorningRunRecord) runIterator.next();
                        String str;
                        // Runs aimed at the same target time share one key, so repeated attempts
                        // for one target collapse into a single card. Runs without a target time
                        // are keyed by runId and stay separate. Example: two records with target
                        // 5000 both map to "target:5000".
                        if (morningRunRecord.targetPlaybackMillis > 0L) {
                            str = "target:" + morningRunRecord.targetPlaybackMillis;
                        } else {
                            str = "run:" + morningRunRecord.runId;
                        }
                        // Gets the record already stored under this key; null means this is the
                        // first occurrence, and it is stored without comparison.
                        MorningRunRecord morningRunRecord2 = (MorningRunRecord) linkedHashMap.get(str);
                        if (morningRunRecord2 != null) {
                            Object companion = RunLogStore.LOCK;
                            int rank;
                            // Ranks are 3 for played prepared audio, 2 for played fallback, 1 for
                            // generated only and 0 otherwise. The first matching flag decides, so
                            // a record with both the prepared and fallback flags ranks 3.
                            if (morningRunRecord.playedPreparedAudio) {
                                rank = 3;
                            } else if (morningRunRecord.playedFallback) {
                                rank = 2;
                            } else if (morningRunRecord.generationSuccess) {
                                rank = 1;
                            } else {
                                rank = 0;
                            }
                            int existingRank;
                            if (morningRunRecord2.playedPreparedAudio) {
                                existingRank = 3;
                            } else if (morningRunRecord2.playedFallback) {
                                existingRank = 2;
                            } else if (morningRunRecord2.generationSuccess) {
                                existingRank = 1;
                            } else {
                                existingRank = 0;
                            }
                            // A newcomer replaces the stored record when it ranks higher, or when
                            // it ranks equal and its latest activity time is not earlier;
                            // otherwise it is skipped. Example: stored rank 1 and new rank 3 means
                            // the new record replaces it; both rank 2, with stored time 900 and
                            // new time 800, means the old one is kept.
                            if (rank != existingRank ? rank <= existingRank
                                    : app.dream3.DreamUtils.latestActivityTime(morningRunRecord) < app.dream3.DreamUtils.latestActivityTime(morningRunRecord2)) {
                                continue;
                            }
                        }
                        // LinkedHashMap keeps the position of the first record seen for a key even
                        // when its value is later replaced.
                        linkedHashMap.put(str, morningRunRecord);
                    }
                    Collection latestRuns = linkedHashMap.values();
                    Iterable listAsIterable = app.chunking.ListUtils.toList(latestRuns);
                    ArrayList arrayList2 = new ArrayList<>();
                    for (Object obj3 : listAsIterable) {
                        MorningRunRecord morningRunRecord3 = (MorningRunRecord) obj3;
                        // Drops test playbacks and runs where nothing was generated or played.
                        if (!morningRunRecord3.isTestPlayback && (morningRunRecord3.playedPreparedAudio
                                || morningRunRecord3.playedFallback || morningRunRecord3.generationSuccess)) {
                            arrayList2.add(obj3);
                        }
                    }
                    ArrayList arrayList3 = new ArrayList<>();
                    for (Object obj4 : arrayList2) {
                        MorningRunRecord morningRunRecord4 = (MorningRunRecord) obj4;
                        long j3 = morningRunRecord4.targetPlaybackMillis;
                        long j = morningRunRecord4.playbackStartedAtMillis;
                        long j2 = morningRunRecord4.createdAtMillis;
                        // The time used prefers playback start, then target time, then creation
                        // time. Example: start 0, target 5000 and created 1000 give 5000.
                        if (j > 0L) {
                            j3 = j;
                        } else if (j3 <= 0L) {
                            j3 = j2;
                        }
                        // A time after now is kept only when ShareCardPresenter.isSameDay accepts
                        // it together with a Calendar for the current moment; times up to now are
                        // always kept.
                        if (j3 > jCurrentTimeMillis) {
                            Calendar calendarGetDefault = Calendar.getInstance();
                            calendarGetDefault.setTimeInMillis(j3);
                            Calendar calendarGetDefault2 = Calendar.getInstance();
                            if (!ShareCardPresenter.isSameDay(calendarGetDefault, calendarGetDefault2)) {
                                continue;
                            }
                        }
                        arrayList3.add(obj4);
                    }
                    ArrayList arrayList4 = new ArrayList<>(app.chunking.ListUtils.collectionSizeOrDefault(arrayList3));
                    PlaybackState completed = PlaybackState.COMPLETED;
                    RouteKind fallback = RouteKind.FALLBACK;
                    RouteKind rescue = RouteKind.RESCUE;
                    for (Object obj5 : arrayList3) {
                        MorningRunRecord morningRunRecord5 = (MorningRunRecord) obj5;
                        String str2 = morningRunRecord5.runId;
                        List list = morningRunRecord5.topics;
                        boolean z = morningRunRecord5.generationSuccess;
                        boolean z2 = morningRunRecord5.playedFallback;
                        boolean z3 = morningRunRecord5.playedPreparedAudio;
                        RouteKind routeKind = morningRunRecord5.deliveryPath;
                        // The ready artifact from WakeStore is discarded unless isReadyRecordValid
                        // passes. It is used only to fill the audio path, script title and script
                        // text when the run record leaves them blank.
                        MorningReadyArtifact readyArtifactLoadReady = wakeStore.loadReady(str2);
                        if (readyArtifactLoadReady == null || !WakeStore.isReadyRecordValid(readyArtifactLoadReady)) {
                            readyArtifactLoadReady = null;
                        }
                        long j5 = morningRunRecord5.targetPlaybackMillis;
                        long j4 = morningRunRecord5.playbackStartedAtMillis;
                        long j6 = morningRunRecord5.createdAtMillis;
                        // Uses the same start, target, creation precedence as the filter above, so
                        // the card shows and sorts by the time that decided inclusion.
                        if (j4 > 0L) {
                            j6 = j4;
                        } else if (j5 > 0L) {
                            j6 = j5;
                        }
                        // A rescue counts as caught up only when playback completed and prepared
                        // audio played.
                        boolean z4 = routeKind == rescue && morningRunRecord5.playbackResult == completed && z3;
                        app.tuple.Pair pair;
                        // Status order: a fallback path or played fallback comes first ("备用声音"),
                        // then a completed rescue ("到点后补回"), any other rescue ("播放未完成"), and then
                        // whether prepared audio played. Example: a rescue path with COMPLETED and
                        // played prepared audio gives "到点后补回" in status_orange.
                        if (routeKind != fallback && !z2) {
                            if (z4) {
                                pair = new app.tuple.Pair("到点后补回", num3);
                            } else if (routeKind == rescue) {
                                pair = new app.tuple.Pair("播放未完成", num3);
                            } else if (!z3) {
                                // Generated but not played reads "已准备，未播放" in warm_muted.
                                if (z) {
                                    pair = new app.tuple.Pair("已准备，未播放", num);
                                } else {
                                    pair = new app.tuple.Pair("已播放", num2);
                                }
                            } else {
                                pair = new app.tuple.Pair("已播放", num2);
                            }
                        } else {
                            pair = new app.tuple.Pair("备用声音", num3);
                        }
                        // zEquals marks fallback deliveries; they get failure text, and their
                        // audio path, script title and script text are cleared to empty strings
                        // below.
                        boolean zEquals = routeKind == fallback || z2;
                        boolean zEquals2 = routeKind == rescue;
                        String key = "morning:" + morningRunRecord5.runId;
                        // A new SimpleDateFormat is made per item. The same instant is shown as
                        // hour and minute and as month and day with time, in the default locale
                        // and time zone.
                        String timeText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(j6));
                        String dateText = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault())
                                .format(new Date(j6));
                        String cardTitle;
                        // No topics gives a generic title. Otherwise labels from
                        // CommonUtils.getCategoryLabel are joined with "、", and past three topics
                        // only the first three are kept plus " 等". Example: five topics give
                        // "A、B、C 等".
                        if (list.isEmpty()) {
                            cardTitle = "本次晨话";
                        } else {
                            ArrayList topicLabels = new ArrayList<>(app.chunking.ListUtils.collectionSizeOrDefault(list));
                            for (String topic : (List<String>) list) {
                                Set topicSet = MorningPrepConfig.DEFAULT_TOPICS;
                                topicLabels.add(CommonUtils.getCategoryLabel(topic));
                            }
                            cardTitle = topicLabels.size() <= 3 ? app.chunking.ListUtils.joinToString(topicLabels, "、", null, null, null, 62)
                                    : app.chunking.ListUtils.joinToString(app.chunking.ListUtils.take(topicLabels, 3), "、", null, null, null, 62).concat(" 等");
                        }
                        List voicePresets = VoicePresetCatalog.PRESETS;
                        String voiceId = morningRunRecord5.voiceId;
                        int durationSeconds = morningRunRecord5.durationSeconds;
                        // The name is read from the findById result without a null check.
                        String voiceName = VoicePresetCatalog.findById(voiceId).name;
                        Set topics = MorningPrepConfig.DEFAULT_TOPICS;
                        String tone = morningRunRecord5.tone;
                        // A blank tone counts as "gentle". Only "focus" and "brief" get their own
                        // names, and any other value reads "温和陪伴".
                        if (app.text.StringUtils.isBlank(tone)) {
                            tone = "gentle";
                        }
                        String toneName = tone.equals("focus") ? "清爽有序"
                                : tone.equals("brief") ? "轻快简洁" : "温和陪伴";
                        String durationText;
                        // Durations of 90, 150 and 240 seconds have fixed texts. Other positive
                        // values show whole minutes rounded down, so 200 gives 200/60 = 3, which
                        // reads "约 3 分钟". Zero or a negative value keeps "约 2 分半".
                        if (durationSeconds != 90) {
                            durationText = "约 2 分半";
                            if (durationSeconds != 150) {
                                if (durationSeconds != 240) {
                                    if (durationSeconds > 0) {
                                        durationText = "约 " + durationSeconds / 60 + " 分钟";
                                    }
                                } else {
                                    durationText = "约 4 分钟";
                                }
                            }
                        } else {
                            durationText = "约 1 分半";
                        }
                        String presetTitle = voiceName + " · " + toneName + " · " + durationText;
                        String statusText = (String) pair.first;
                        String failureText;
                        // Failure text is empty only for a run that is neither fallback nor rescue
                        // and that generated. Otherwise mainlineFailureReason, or errorMessage
                        // when that is blank, goes through ShareCardPresenter.formatFailure.
                        if (!zEquals && !zEquals2 && z) {
                            failureText = "";
                        } else {
                            String reason = morningRunRecord5.mainlineFailureReason;
                            if (app.text.StringUtils.isBlank(reason)) {
                                reason = morningRunRecord5.errorMessage;
                            }
                            failureText = ShareCardPresenter.formatFailure(reason);
                        }
                        int statusColor = ((Number) pair.second).intValue();
                        String audioPath = morningRunRecord5.audioPath;
                        // A blank audio path falls back to the valid ready artifact's review audio
                        // path, then to an empty string. Script title and script text below follow
                        // the same chain.
                        if (app.text.StringUtils.isBlank(audioPath)) {
                            if (readyArtifactLoadReady != null) {
                                audioPath = readyArtifactLoadReady.reviewAudioPath;
                            } else {
                                audioPath = null;
                            }
                            if (audioPath == null) {
                                audioPath = "";
                            }
                        }
                        // For fallback deliveries the audio path is nulled whatever the record or
                        // artifact holds, and the null becomes "" just after.
                        if (zEquals) {
                            audioPath = null;
                        }
                        String audioPathText = audioPath == null ? "" : audioPath;
                        String scriptTitle = morningRunRecord5.scriptTitle;
                        if (app.text.StringUtils.isBlank(scriptTitle)) {
                            if (readyArtifactLoadReady != null) {
                                scriptTitle = readyArtifactLoadReady.scriptTitle;
                            } else {
                                scriptTitle = null;
                            }
                            if (scriptTitle == null) {
                                scriptTitle = "";
                            }
                        }
                        if (zEquals) {
                            scriptTitle = null;
                        }
                        String scriptTitleText = scriptTitle == null ? "" : scriptTitle;
                        String scriptText = morningRunRecord5.scriptText;
                        if (app.text.StringUtils.isBlank(scriptText)) {
                            if (readyArtifactLoadReady != null) {
                                scriptText = readyArtifactLoadReady.scriptText;
                            } else {
                                scriptText = null;
                            }
                            if (scriptText == null) {
                                scriptText = "";
                            }
                        }
                        if (zEquals) {
                            scriptText = null;
                        }
                        String scriptTextText = scriptText == null ? "" : scriptText;
                        // The "morning:" prefix keeps these keys apart from the "dream:" keys. The
                        // intention name and description are null because run records carry none.
                        arrayList4.add(new ReviewItem(key, ReviewKind.MORNING, j6, timeText, dateText, "晨话", cardTitle,
                                presetTitle, statusText, failureText, statusColor,
                                R.drawable.ic_review_record_morning_24, R.color.warm_accent, R.color.warm_accent_pill,
                                audioPathText, scriptTitleText, scriptTextText, null, null, 819200));
                    }
                    // Dream cards come from getRecentSessions(8), independently of the morning
                    // runs above.
                    Iterable recentSessions = shareCardPresenter.shareStore.getRecentSessions(8);
                    ArrayList arrayList5 = new ArrayList<>();
                    Iterator sessionIterator = recentSessions.iterator();
                    DreamSessionStatus playing = DreamSessionStatus.PLAYING;
                    DreamSessionStatus played = DreamSessionStatus.PLAYED;
                    while (sessionIterator.hasNext()) {
                        Object obj5 = sessionIterator.next();
                        DreamSessionState dreamSessionState = (DreamSessionState) obj5;
                        RouteKind routeKind2;
                        // A session is kept when its status is READY, PLAYING or PLAYED, or when
                        // it went through rescue or fallback whatever its status. routeKind2 is
                        // assigned inside the condition, so it is only read when the status check
                        // fails.
                        if (app.chunking.ListUtils.listOf(new DreamSessionStatus[]{DreamSessionStatus.READY, playing, played})
                                .contains(dreamSessionState.status)
                                || (routeKind2 = dreamSessionState.deliveryPath) == rescue
                                || routeKind2 == fallback) {
                            arrayList5.add(obj5);
                        }
                    }
                    ArrayList arrayList6 = new ArrayList<>(app.chunking.ListUtils.collectionSizeOrDefault(arrayList5));
                    for (Object obj6 : arrayList5) {
                        DreamSessionState dreamSessionState2 = (DreamSessionState) obj6;
                        long j7 = dreamSessionState2.targetPlaybackMillis;
                        String str3 = dreamSessionState2.dreamIntentionName;
                        String str4 = dreamSessionState2.configJson;
                        DreamSessionStatus dreamSessionStatus = dreamSessionState2.status;
                        long j8 = dreamSessionState2.playbackStartedAtMillis;
                        RouteKind routeKind3 = dreamSessionState2.deliveryPath;
                        long j9 = dreamSessionState2.createdAtMillis;
                        // Same precedence as for runs: playback start, then target, then creation.
                        if (j8 > 0L) {
                            j9 = j8;
                        } else if (j7 > 0L) {
                            j9 = j7;
                        }
                        // Fallback counts as delivered only once playback actually started. A
                        // fallback session that never started falls through to "播放未完成".
                        boolean z5 = routeKind3 == fallback && j8 > 0L;
                        // A rescue is reported as caught up only when playback completed and the
                        // session status is PLAYED.
                        boolean z6 = routeKind3 == rescue && dreamSessionState2.playbackResult == completed
                                && dreamSessionStatus == played;
                        app.tuple.Pair pair2;
                        if (z5) {
                            pair2 = new app.tuple.Pair("备用声音", num3);
                        } else if (z6) {
                            pair2 = new app.tuple.Pair("到点后补回", num3);
                        } else if (routeKind3 != fallback && routeKind3 != rescue) {
                            // For normal sessions, PLAYED gives the success colour and PLAYING
                            // gives "播放中" in dream_accent_strong. READY, the only other status the
                            // filter lets through here, reads "已准备，未播放".
                            if (dreamSessionStatus == played) {
                                pair2 = new app.tuple.Pair("已播放", num2);
                            } else if (dreamSessionStatus != playing) {
                                pair2 = new app.tuple.Pair("已准备，未播放", num);
                            } else {
                                Integer playingColor = R.color.dream_accent_strong;
                                pair2 = new app.tuple.Pair("播放中", playingColor);
                            }
                        } else {
                            pair2 = new app.tuple.Pair("播放未完成", num3);
                        }
                        // For dreams only fallback, not rescue, clears audio and script; rescue
                        // sessions keep theirs but still get failure text.
                        boolean z7 = routeKind3 == fallback;
                        String key = "dream:".concat(dreamSessionState2.sessionId);
                        String timeText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(j9));
                        String dateText = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault())
                                .format(new Date(j9));
                        String cardTitle;
                        // A named intention becomes the title. Otherwise the script profile id is
                        // taken from the session, then from configJson parsed by
                        // AppUtils.parseVoiceConfig, then "", and is passed to
                        // DreamScriptCatalog.findProfileOrDefault.
                        if (!app.text.StringUtils.isBlank(str3)) {
                            cardTitle = "今日意向 · ".concat(str3);
                        } else {
                            ClipEntry titleConfig = AppUtils.parseVoiceConfig(str4);
                            String scriptProfileId = dreamSessionState2.scriptProfileId;
                            if (app.text.StringUtils.isBlank(scriptProfileId)) {
                                if (titleConfig != null) {
                                    scriptProfileId = titleConfig.scriptProfileId;
                                } else {
                                    scriptProfileId = null;
                                }
                                if (scriptProfileId == null) {
                                    scriptProfileId = "";
                                }
                            }
                            cardTitle = DreamScriptCatalog.findProfileOrDefault(scriptProfileId).name.concat(" · 一段柔和收束");
                        }
                        long playbackEndedAtMillis = dreamSessionState2.playbackEndedAtMillis;
                        ClipEntry sessionConfig = AppUtils.parseVoiceConfig(str4);
                        List voicePresets = VoicePresetCatalog.PRESETS;
                        String voiceId = dreamSessionState2.voiceId;
                        // The voice and background-music ids use the same chain (session, then
                        // parsed config, then "") before the catalog lookups.
                        if (app.text.StringUtils.isBlank(voiceId)) {
                            if (sessionConfig != null) {
                                voiceId = sessionConfig.voiceId;
                            } else {
                                voiceId = null;
                            }
                            if (voiceId == null) {
                                voiceId = "";
                            }
                        }
                        VoicePreset voicePreset = VoicePresetCatalog.findById(voiceId);
                        kotlin.collections.builders.ListBuilder bgmEntries = DreamBgmCatalog.dreamBgms;
                        String bgmId = dreamSessionState2.bgmId;
                        if (app.text.StringUtils.isBlank(bgmId)) {
                            if (sessionConfig != null) {
                                bgmId = sessionConfig.bgmId;
                            } else {
                                bgmId = null;
                            }
                            if (bgmId == null) {
                                bgmId = "";
                            }
                        }
                        BgmEntry bgmEntry = DreamBgmCatalog.findPresetOrDefault(bgmId);
                        String durationText;
                        // Duration comes from the real playback span in whole minutes, rounded
                        // down and at least 1. For example, 1,250,000 ms gives 20 and 30,000 ms
                        // gives 0, which becomes 1. With no start, or an end not after the start,
                        // the text is the fixed "约 18 分钟".
                        if (j8 > 0L && playbackEndedAtMillis > j8) {
                            StringBuilder sb = new StringBuilder("约 ");
                            long minutes = (playbackEndedAtMillis - j8) / 60000L;
                            durationText = sb.append(minutes < 1L ? 1L : minutes).append(" 分钟").toString();
                        } else {
                            durationText = "约 18 分钟";
                        }
                        String presetTitle = voicePreset.name + " · " + bgmEntry.name + " · " + durationText;
                        String statusText = (String) pair2.first;
                        String failureText;
                        // Failure text is set only for rescue or fallback, from
                        // mainlineFailureReason or, if that is blank, from error.
                        if (routeKind3 != rescue && !z7) {
                            failureText = "";
                        } else {
                            String reason = dreamSessionState2.mainlineFailureReason;
                            if (app.text.StringUtils.isBlank(reason)) {
                                reason = dreamSessionState2.error;
                            }
                            failureText = ShareCardPresenter.formatFailure(reason);
                        }
                        int statusColor = ((Number) pair2.second).intValue();
                        // Dream audio and script come only from the session; unlike morning runs,
                        // there is no ready-artifact fallback.
                        String audioPath = dreamSessionState2.audioPath;
                        if (z7) {
                            audioPath = null;
                        }
                        String audioPathText = audioPath == null ? "" : audioPath;
                        String scriptTitle = dreamSessionState2.scriptTitle;
                        if (z7) {
                            scriptTitle = null;
                        }
                        String scriptTitleText = scriptTitle == null ? "" : scriptTitle;
                        String scriptText = dreamSessionState2.scriptText;
                        if (z7) {
                            scriptText = null;
                        }
                        String scriptTextText = scriptText == null ? "" : scriptText;
                        String intentionDescription = dreamSessionState2.dreamIntentionDescription;
                        // The dream card carries the intention name and description, which the
                        // morning card leaves null.
                        arrayList6.add(new ReviewItem(key, ReviewKind.DREAM, j9, timeText, dateText, "晚梦", cardTitle,
                                presetTitle, statusText, failureText, statusColor,
                                R.drawable.ic_review_record_dream_24, R.color.dream_accent_strong,
                                R.color.dream_accent_soft, audioPathText, scriptTitleText, scriptTextText, str3,
                                intentionDescription, 32768));
                    }
                    // Morning items come first in the combined list, and grouping by kind in a
                    // LinkedHashMap keeps that first-seen order.
                    ArrayList allItems = app.chunking.ListUtils.plus(arrayList4, arrayList6);
                    LinkedHashMap itemsByKind = new LinkedHashMap<>();
                    for (Object obj7 : allItems) {
                        ReviewKind kind = ((ReviewItem) obj7).kind;
                        Object group = itemsByKind.get(kind);
                        if (group == null) {
                            group = new ArrayList<>();
                            itemsByKind.put(kind, group);
                        }
                        ((List) group).add(obj7);
                    }
                    // Per kind, the three newest items whose audio file is still playable.
                    Iterable iterableValues = itemsByKind.values();
                    ArrayList arrayList7 = new ArrayList<>();
                    Iterator groupIterator = iterableValues.iterator();
                    while (groupIterator.hasNext()) {
                        Iterable list2 = (List) groupIterator.next();
                        ArrayList arrayList8 = new ArrayList<>();
                        for (Object obj8 : list2) {
                            ReviewItem reviewItem = (ReviewItem) obj8;
                            MorningHub audioStore = shareCardPresenter.audioCacheStore;
                            DreamMode audioKind = reviewItem.kind.apiMode;
                            String path = reviewItem.audioPath;
                            boolean playable;
                            // Playable means four things: a path that passes the check, a file
                            // inside the managed area for its kind (morning via
                            // isAllowedReviewFile, dream under primary/audio/dream), a file that
                            // exists and is non-empty, and a probe that reports it valid.
                            if (!app.text.StringUtils.isBlank(path)) {
                                File file = new File(path);
                                // apiMode ordinal 0 takes the store's own allow check and ordinal
                                // 1 the directory check; any other ordinal goes to
                                // throwNoWhenBranchMatched.
                                int ordinal = audioKind.ordinal();
                                boolean managed;
                                if (ordinal != 0) {
                                    if (ordinal != 1) {
                                        androidx.activity.e_2.throwNoWhenBranchMatched();
                                        return null;
                                    }
                                    managed = MorningHub.isInside(file,
                                            new File((File) audioStore.primary, "audio/dream"));
                                } else {
                                    managed = audioStore.isAllowedReviewFile(file);
                                }
                                // The existence and length checks come before validatePcmWavFile,
                                // so missing or empty files are rejected without being probed.
                                if (managed && file.exists() && file.length() > 0L) {
                                    playable = DreamUtils.validatePcmWavFile(file).valid;
                                } else {
                                    playable = false;
                                }
                            } else {
                                playable = false;
                            }
                            if (playable) {
                                arrayList8.add(obj8);
                            }
                        }
                        // Only playable items are sorted with TimestampComparator(1) and cut to
                        // three per kind. Example: five playable morning items yield three morning
                        // keys, alongside up to three dream keys.
                        Iterable newest = app.chunking.ListUtils.take(app.chunking.ListUtils.sortedWith(arrayList8, new TimestampComparator(1)), 3);
                        ArrayList arrayList9 = new ArrayList<>(app.chunking.ListUtils.collectionSizeOrDefault(newest));
                        for (ReviewItem reviewItem2 : (Iterable<ReviewItem>) newest) {
                            arrayList9.add(reviewItem2.key);
                        }
                        // ListUtils.addAll gathers the chosen keys of each kind, so the set built
                        // next covers all kinds.
                        app.chunking.ListUtils.addAll(arrayList9, arrayList7);
                    }
                    Set set = app.chunking.ListUtils.toSet(arrayList7);
                    ArrayList arrayList10 = new ArrayList<>(app.chunking.ListUtils.collectionSizeOrDefault(allItems));
                    for (Object obj9 : allItems) {
                        ReviewItem reviewItem3 = (ReviewItem) obj9;
                        // Every item, playable or not, is copied with a flag telling whether its
                        // key was chosen; items without a playable file stay in the feed.
                        arrayList10.add(ReviewItem.copy(reviewItem3, set.contains(reviewItem3.key), null, 1015807));
                    }
                    // Flags are decided before this final cut to eight, so the three per kind are
                    // counted against items that may not appear in the returned list.
                    List result = app.chunking.ListUtils.take(app.chunking.ListUtils.sortedWith(arrayList10, new TimestampComparator(0)), 8);
                    return result;
                }
            case 2:
                {
                    DreamUtils.rethrowWrapped(obj);
                    CommerceRepository receiverRegistrar = ((CommerceAccountActivity) receiver).repository;
                    // A repository that was never set throws UninitializedPropertyAccessException
                    // naming "repository".
                    if (receiverRegistrar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    // The account screen always loads with false; the default branch passes the
                    // activity's hasFooter() instead.
                    return receiverRegistrar.load(false);
                }
            default:
                {
                    DreamUtils.rethrowWrapped(obj);
                    CommerceBaseActivity commerceBaseActivity = (CommerceBaseActivity) receiver;
                    return commerceBaseActivity.getRepository().load(commerceBaseActivity.hasFooter());
                }
        }
    }
}
