/*
 * Handles a two-argument callback whose action is chosen by actionId, and casts target to whatever
 * that action needs. Branch 0 applies a picked wake time to the activity's routine, saves it and
 * refreshes the screen. Branch 1 posts a Runnable to an observer's main handler after a delay, and
 * branch 2 passes a file and an action to AudioCacheManager.decodePcm. Branch 3 and the default
 * branch search a CharSequence, from a start index, for the first of several chars or strings.
 * They return a Pair of the match index and match length, or null when nothing matches.
 */
package app.briefing;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.ListUtils;
import androidx.emoji2.text.x_2;

import app.background.AppHelpers;


import app.dream.AudioCacheManager;

import app.dream.PreparationObserver;

import app.morning.MorningHub;

import app.playback.MainPrivacyController;

import app.playback.MorningPrepConfig;

import app.tuple.Pair;

import kotlin.Unit;


import cn.alravio.chenhua.MainActivity;

import app.dream3.DreamUtils;

import functions.Action;

import functions.CoroutineBody;

import kotlin.ranges.IntRange;

import app.text.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class DispatchFunction implements CoroutineBody {
    /**
     * Ids 0, 1, 2 and 3 have their own cases; any other value runs the multi-string search in the
     * default branch.
     */
    public final int actionId;
    /**
     * Each branch casts target to its own type: MorningHub for 0 and 2, PreparationObserver for 1,
     * char[] for 3 and a List of strings otherwise. A mismatched id and target pair throws
     * ClassCastException.
     */
    public final Object target;

    public DispatchFunction(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    /**
     * Branches 0 and 1 return Unit, branch 2 returns whatever decodePcm returns, and the searches
     * return a Pair or null. Arguments are unboxed per branch, so a null Integer or Long throws
     * NullPointerException.
     */
    @Override
    public final Object invoke(Object first, Object second) {
        int id = actionId;
        Unit unit = Unit.INSTANCE;
        Pair result = null;
        int index = 0;
        Object target = this.target;
        switch (id) {
            case 0:
                {
                    // Wake time picked: store hour and minute in the routine
                    MorningHub morningHub = (MorningHub) target;
                    // The picked hour and minute arrive boxed as first and second.
                    int hour = (Integer) first;
                    int minute = (Integer) second;
                    // The hub's secondary field must be a MainPrivacyController; its activity owns
                    // the routine state changed below.
                    MainActivity activity = ((MainPrivacyController) morningHub.secondary).activity;
                    // The hour and minute go into MorningPrepConfig.copy, and the result is
                    // assigned to currentRoutine before it is saved. Every later read of
                    // currentRoutine in this branch therefore sees the new time.
                    MorningPrepConfig config = activity.currentRoutine = MorningPrepConfig.copy(activity.currentRoutine, null, null, null, 0, null, null, null, false, hour, minute, false,
                            0L, 0L, false, null, 64767);
                    MorningHub repository = activity.repository;
                    // An unset repository throws UninitializedPropertyAccessException, so the
                    // throw null after it is never reached.
                    if (repository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    // A failure while saving is swallowed, so the in-memory routine and the screen
                    // still update even when storage fails.
                    try {
                        repository.persistConfig(config);
                    } catch (Throwable e) {}
                    // The config is reapplied and exact-alarm permission is checked only when auto
                    // play is on.
                    if (activity.currentRoutine.autoPlayEnabled) {
                        MainActivity.applyRoutineConfig(activity, 1);
                        x_2 permissionHelper = activity.permissionHelper;
                        if (permissionHelper == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("permissionHelper");
                            throw null;
                        }
                        AppHelpers.ensureExactAlarmPermission(activity, permissionHelper);
                    }
                    // The editor is closed first; settings status and the home greeting are then
                    // refreshed from the updated routine.
                    activity.stopRoutineEditor();
                    activity.updateSettingsStatus();
                    activity.refreshHomeGreeting();
                    activity.currentRoutine.formatPlaybackTime();
                    boolean autoPlayEnabled = activity.currentRoutine.autoPlayEnabled;
                    return unit;
                }
            case 1:
                {
                    PreparationObserver observer = (PreparationObserver) target;
                    Runnable task = (Runnable) first;
                    long delayMillis = (Long) second;
                    // Calling getClass on a null task throws NullPointerException before anything
                    // is posted.
                    task.getClass();
                    // The task runs on the observer's main handler thread after delayMillis
                    // milliseconds.
                    observer.mainHandler.postDelayed(task, delayMillis);
                    return unit;
                }
            case 2:
                {
                    MorningHub morningHub = (MorningHub) target;
                    File file = (File) first;
                    Action action = (Action) second;
                    // These getClass calls throw on a null file, a null action, or a null primary,
                    // and the cast requires primary to be an AudioCacheManager.
                    file.getClass();
                    action.getClass();
                    ((AudioCacheManager) morningHub.primary).getClass();
                    // decodePcm is called statically with the file, null and the action, and its
                    // result is returned unchanged.
                    return AudioCacheManager.decodePcm(file, null, action);
                }
            case 3:
                {
                    // Finds the first of the given chars from startIndex; yields (index, 1) or null
                    char[] chars = (char[]) target;
                    CharSequence sequence = (CharSequence) first;
                    int startIndex = (Integer) second;
                    sequence.getClass();
                    // The char search is always case-sensitive here.
                    boolean ignoreCase = false;
                    sequence.getClass();
                    search: {
                        // Fast path for one char in a String: String.indexOf treats a negative
                        // start as 0 and returns -1 when the char is absent or the start is past
                        // the end.
                        if (chars.length == 1 && sequence instanceof String) {
                            int length = chars.length;
                            if (length == 0) {
                                throw new NoSuchElementException("Array is empty.");
                            } else if (length == 1) {
                                char c2 = chars[0];
                                index = ((String) sequence).indexOf(c2, startIndex);
                            } else {
                                androidx.activity.e_2.throwIllegalArgument("Array has more than one element.");
                            }
                        } else {
                            // General path: a negative start is clamped to 0, then each position
                            // is tested against every char in chars.
                            if (startIndex < 0) {
                                startIndex = 0;
                            }
                            int lastIndex = sequence.length() - 1;
                            // A start past the last index skips the scan, so the result is -1.
                            if (startIndex <= lastIndex) {
                                while (true) {
                                    char current = sequence.charAt(startIndex);
                                    for (char c2 : chars) {
                                        if (DreamUtils.isCharEqual(c2, current, ignoreCase)) {
                                            index = startIndex;
                                            break search;
                                        }
                                    }
                                    // The loop stops at lastIndex before incrementing, so charAt
                                    // is never called past the end.
                                    if (startIndex == lastIndex) {
                                        break;
                                    }
                                    startIndex++;
                                }
                            }
                            // This line runs only when no position matched, because a hit leaves
                            // the block through break search.
                            index = -1;
                        }
                    }
                    // Each hit is one char long, so a match becomes Pair(index, 1). For example,
                    // chars {'a','b'} in "xxbxa" from start 1 gives (2, 1); no match returns null.
                    if (index >= 0) {
                        Integer integer = index;
                        Integer integer1 = 1;
                        result = new Pair(integer, integer1);
                    }
                    return result;
                }
            default:
                {
                    // Finds the first of the given strings from startIndex; yields (index, length) or null
                    List list = (List) target;
                    CharSequence sequence = (CharSequence) first;
                    int startIndex = (Integer) second;
                    sequence.getClass();
                    Pair found;
                    search: {
                        // With a single string, StringUtils.indexOf finds it from startIndex, and
                        // a hit is paired with that string.
                        if (list.size() == 1) {
                            String s = (String) ListUtils.first(list);
                            int i1 = StringUtils.indexOf(sequence, s, startIndex, false, 4);
                            if (i1 >= 0) {
                                Integer integer = i1;
                                found = new Pair(integer, s);
                            } else {
                                found = null;
                            }
                        } else {
                            // For several strings, the start is clamped to 0 and the range ends at
                            // length inclusive. The last position tried therefore equals
                            // sequence.length(), where only an empty string can match.
                            IntRange range = new IntRange(startIndex = startIndex < 0 ? 0 : startIndex, sequence.length());
                            boolean isString = sequence instanceof String;
                            int last = range.getLast();
                            // A String is compared with String.regionMatches; other CharSequences
                            // go through StringUtils.regionMatches with false passed.
                            if (isString) {
                                if (startIndex <= last) {
                                    while (true) {
                                        // At each position the list is walked in order, and the
                                        // first string that matches over its whole length wins.
                                        // Earlier list entries therefore take priority over later
                                        // ones at the same position.
                                        Iterator iterator = list.iterator();
                                        Object candidate;
                                        String s;
                                        do {
                                            if (!iterator.hasNext()) {
                                                candidate = null;
                                                break;
                                            }
                                            candidate = iterator.next();
                                            s = (String) candidate;
                                        } while (!s.regionMatches(0, (String) sequence, startIndex, s.length()));
                                        String match = (String) candidate;
                                        // candidate is null only when the iterator ran out, which
                                        // means no string matched at this position, so the scan
                                        // moves on.
                                        if (match != null) {
                                            Integer integer = startIndex;
                                            found = new Pair(integer, match);
                                            break search;
                                        }
                                        if (startIndex == last) {
                                            break;
                                        }
                                        startIndex++;
                                    }
                                    found = null;
                                } else {
                                    found = null;
                                }
                            } else if (startIndex <= last) {
                                while (true) {
                                    Iterator iterator = list.iterator();
                                    Object candidate;
                                    String s;
                                    do {
                                        if (!iterator.hasNext()) {
                                            candidate = null;
                                            break;
                                        }
                                        candidate = iterator.next();
                                        s = (String) candidate;
                                    } while (!StringUtils.regionMatches(s, sequence, startIndex, s.length(), false));
                                    String match = (String) candidate;
                                    if (match != null) {
                                        Integer integer = startIndex;
                                        found = new Pair(integer, match);
                                        break search;
                                    }
                                    if (startIndex == last) {
                                        break;
                                    }
                                    startIndex++;
                                }
                                found = null;
                            } else {
                                found = null;
                            }
                        }
                    }
                    // The matched string is replaced by its length, so the result is Pair(index,
                    // length). For example, ["ab","cd"] in "xcdab" from 0 gives (1, 2).
                    if (found != null) {
                        Object start = found.first;
                        Integer integer = ((String) found.second).length();
                        result = new Pair(start, integer);
                    }
                    return result;
                }
        }
    }
}
