/*
 * Maps one value to another, with the kind given at construction choosing the branch. Branches
 * project fields such as audio paths, part indexes, files and bytes from session, run and TTS
 * records, format bytes and list items, query or release wake locks, and test retry results. Three
 * branches build rescue or failed copies of session and run records, stamping a failure or rescue
 * time that falls back to the current time. A few branches only null-check their input and return
 * Unit or a fresh object. Each branch casts its argument to the type it expects, so a wrong kind
 * for the input throws ClassCastException.
 */
package app.dream;

import app.text.StringUtils;
import android.content.Intent;
import android.net.wifi.WifiManager;

import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import functions.Mapper;
import app.morning.MorningHub;
import app.playback.PreparationTaskKey;
import app.playback.ResourceSet;
import app.playback.RetryResult;
import app.playback.TimedSuccess;
import kotlin.Unit;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.CommerceOrderDetailActivity;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;

public final class ItemMapper implements Mapper {
  public final int kind;

  public ItemMapper(int value) {
    this.kind = value;
  }

  /**
   * The hub argument is not stored; this constructor only selects kind 3, the canonical-path
   * branch.
   */
  public ItemMapper(MorningHub value) {
    this.kind = 3;
  }

  @Override
  public Object invoke(Object value) {
    int i = this.kind;
    Unit unit = Unit.INSTANCE;
    // Kinds 0 to 28 each have a case, and every other value, negative or above 28, falls to the
    // default branch, which behaves like kind 28.
    switch (i) {
      // Only null-checks the throwable and yields Unit.
      case 0:
        ((Throwable) value).getClass();
        return Unit.INSTANCE;
      case 1:
        DreamSessionState item = (DreamSessionState) value;
        item.getClass();
        // True when StringUtils.isBlank reports the audio path as not blank; kind 2 turns the same
        // path into a File.
        return Boolean.valueOf(!StringUtils.isBlank(item.audioPath));
      case 2:
        DreamSessionState item2 = (DreamSessionState) value;
        item2.getClass();
        // A relative audio path is resolved against the process working directory by
        // getAbsoluteFile.
        return new File(item2.audioPath).getAbsoluteFile();
      case 3:
        File file = (File) value;
        file.getClass();
        return MorningHub.canonicalPath(file);
      // Kinds 5 and 4 repeat kinds 2 and 1 for MorningRunRecord; the order of cases in the switch
      // has no effect.
      case 5:
        MorningRunRecord item3 = (MorningRunRecord) value;
        item3.getClass();
        return new File(item3.audioPath).getAbsoluteFile();
      case 4:
        MorningRunRecord item4 = (MorningRunRecord) value;
        item4.getClass();
        return Boolean.valueOf(!StringUtils.isBlank(item4.audioPath));
      case 6:
        ((String) value).getClass();
        return unit;
      case 7:
        // Kinds 7 to 9 and 11 to 13 project the index, file and bytes of TtsAudioPart and
        // MorningTtsPart respectively.
        TtsAudioPart audioPart3 = (TtsAudioPart) value;
        audioPart3.getClass();
        return Integer.valueOf(audioPart3.partIndex);
      case 8:
        TtsAudioPart audioPart4 = (TtsAudioPart) value;
        audioPart4.getClass();
        return audioPart4.audioFile;
      case 9:
        TtsAudioPart audioPart5 = (TtsAudioPart) value;
        audioPart5.getClass();
        return audioPart5.audioBytes;
      case 10:
        ((String) value).getClass();
        return unit;
      case 11:
        MorningTtsPart audioPart6 = (MorningTtsPart) value;
        audioPart6.getClass();
        return Integer.valueOf(audioPart6.partIndex);
      case 12:
        MorningTtsPart audioPart7 = (MorningTtsPart) value;
        audioPart7.getClass();
        return audioPart7.audioFile;
      case 13:
        MorningTtsPart audioPart8 = (MorningTtsPart) value;
        audioPart8.getClass();
        return audioPart8.audioBytes;
      case 14:
        ((String) value).getClass();
        return unit;
      case 15:
        ((String) value).getClass();
        // Each call returns a new, unshared lock; the string is only null-checked.
        return new ReentrantLock();
      case 16:
        // Masking with 0xff maps the signed byte to 0 to 255 so it prints as two hex digits; byte
        // -1 gives 255, which prints "ff", and byte 10 prints "0a".
        return String.format("%02x", Arrays.copyOf(new Object[] {Integer.valueOf(((Byte) value).byteValue() & 0xff)}, 1));
      case 17:
        String item5 = (String) value;
        // Prefixes a middle dot and a space; a null item throws from concat.
        return "\u00b7 ".concat(item5);
      case 18:
        WifiManager.WifiLock wifiLock = (WifiManager.WifiLock) value;
        wifiLock.getClass();
        return Boolean.valueOf(wifiLock.isHeld());
      case 19:
        WifiManager.WifiLock wifiLock2 = (WifiManager.WifiLock) value;
        wifiLock2.getClass();
        try {
          // Releases only a held lock, and any throwable from the check or release is swallowed,
          // so this branch always returns Unit.
          if (wifiLock2.isHeld()) {
            wifiLock2.release();
          }
        } catch (Throwable ignored) {
        }
        return Unit.INSTANCE;
      case 20:
        ResourceSet resourceSet = (ResourceSet) value;
        resourceSet.getClass();
        // Reports whether the resource set's cpuLock is currently held.
        return Boolean.valueOf(resourceSet.cpuLock.isHeld());
      case 21:
        MorningRunRecord frozen = (MorningRunRecord) value;
        ThreadPoolExecutor playbackExecutor = ChenhuaPlaybackService.playbackExecutor;
        frozen.getClass();
        long failedAt = System.currentTimeMillis();
        Long recordedFailure = frozen.mainlineFailureAtMillis;
        // A recorded failure time counts only when positive; null or 0 falls back to the current
        // time, while 5000 stays 5000.
        Long failureTime = (recordedFailure != null && recordedFailure.longValue() > 0) ? recordedFailure : null;
        long failureAt = failureTime != null ? failureTime.longValue() : failedAt;
        String reason = frozen.mainlineFailureReason;
        if (StringUtils.isBlank(reason)) {
          // Fallback reason when none is recorded or it is blank.
          reason = "playback_reached_without_ready";
        }
        Long recordedStart = frozen.rescueStartedAtMillis;
        // The rescue start follows the same rule: a positive recorded value wins, otherwise the
        // current time.
        Long startTime = (recordedStart != null && recordedStart.longValue() > 0) ? recordedStart : null;
        long startedAt = startTime != null ? startTime.longValue() : failedAt;
        // Returns a copy of the record on the rescue route, carrying the resolved failure time,
        // reason and rescue start; the record itself is not changed.
        return MorningRunRecord.copy$default(
            frozen,
            null,
            0L,
            0L,
            null,
            null,
            0L,
            null,
            null,
            null,
            0L,
            0L,
            0L,
            0L,
            false,
            false,
            null,
            0L,
            0L,
            false,
            null,
            null,
            null,
            null,
            0,
            null,
            0L,
            null,
            null,
            null,
            null,
            null,
            0L,
            null,
            RouteKind.RESCUE,
            null,
            failureAt,
            reason,
            startedAt,
            0L,
            false,
            false,
            false,
            false,
            0L,
            0L,
            null,
            -1,
            16325);
      case 22:
        // Marks a dream session as failed when it has no prepared audio.
        DreamSessionState ds = (DreamSessionState) value;
        ThreadPoolExecutor playbackExecutor2 = ChenhuaPlaybackService.playbackExecutor;
        ds.getClass();
        long failedAt2 = System.currentTimeMillis();
        Long recordedFailure2 = ds.mainlineFailureAtMillis;
        Long untilTime = (recordedFailure2 != null && recordedFailure2.longValue() > 0) ? recordedFailure2 : null;
        // Keeps a positive recorded failure time, or else stamps the current time.
        long quietUntil = untilTime != null ? untilTime.longValue() : failedAt2;
        String failureReason = ds.mainlineFailureReason;
        if (StringUtils.isBlank(failureReason)) {
          failureReason = "prepared_audio_unavailable";
        }
        // The copy carries FAILED status, the text "no audio available", an ERROR playback state,
        // and the resolved failure time and reason.
        return DreamSessionState.copy(
            ds,
            null,
            0L,
            DreamSessionStatus.FAILED,
            0L,
            false,
            null,
            null,
            "no audio available",
            null,
            null,
            null,
            0L,
            0L,
            0L,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            0L,
            0L,
            0L,
            null,
            null,
            null,
            null,
            null,
            0L,
            0L,
            null,
            null,
            null,
            null,
            0L,
            null,
            null,
            PlaybackState.ERROR,
            quietUntil,
            failureReason,
            0L,
            0L,
            false,
            0L,
            -265,
            61951);
      case 23:
        DreamSessionState item6 = (DreamSessionState) value;
        ThreadPoolExecutor playbackExecutor3 = ChenhuaPlaybackService.playbackExecutor;
        item6.getClass();
        long createdAt = System.currentTimeMillis();
        Long startTime2 = item6.rescueStartedAtMillis;
        Long validStart;
        if (startTime2 == null || startTime2.longValue() <= 0) validStart = null; else validStart = startTime2;
        // Keeps a positive rescue start time or stamps now; for example null or -3 becomes the
        // current time.
        long rescueStartedAt = validStart != null ? validStart.longValue() : createdAt;
        // Moves the session to the rescue route with the resolved start; unlike kind 22 it passes
        // no status or failure reason.
        return DreamSessionState.copy(
            item6,
            null,
            0L,
            null,
            0L,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            0L,
            0L,
            0L,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            0L,
            0L,
            0L,
            null,
            null,
            null,
            null,
            null,
            0L,
            0L,
            null,
            null,
            null,
            null,
            0L,
            null,
            RouteKind.RESCUE,
            null,
            0L,
            null,
            rescueStartedAt,
            0L,
            false,
            0L,
            -1,
            61183);
      case 24:
        Throwable th = (Throwable) value;
        int schemaVersion = CommerceOrderDetailActivity.DEFAULT_FLAGS;
        th.getClass();
        // Unwraps one level of cause and returns null when there is none.
        return th.getCause();
      case 25:
        ((PreparationTaskKey) value).getClass();
        // Each call returns a distinct new object; the key is only null-checked.
        return new Object();
      case 26:
        Intent intent3 = (Intent) value;
        intent3.getClass();
        // Only null-checks the intent and leaves it unchanged.
        return Unit.INSTANCE;
      case 27:
        Intent intent4 = (Intent) value;
        intent4.getClass();
        // Marks the intent as a final-state retry with a boolean extra.
        intent4.putExtra("com.yixu.chenhua.extra.FINAL_STATE_RETRY", true);
        return Unit.INSTANCE;
      case 28:
        RetryResult retryResult = (RetryResult) value;
        retryResult.getClass();
        // True only when the retry result is a TimedSuccess.
        return Boolean.valueOf(retryResult instanceof TimedSuccess);
      default:
        RetryResult retryResult2 = (RetryResult) value;
        retryResult2.getClass();
        return Boolean.valueOf(retryResult2 instanceof TimedSuccess);
    }
  }
}
