/*
 * Immutable settings snapshot for morning preparation playback: voice, background music, script
 * style, target length, topics, free-text request, city, daily playback time, auto-play switch and
 * the outcome of the last scheduling, plus an update timestamp. The mask constructor fills unset
 * arguments with defaults, and copy builds a new instance in which each mask bit keeps the
 * source's value instead of the argument. equals, hashCode and toString all cover every field.
 */
package app.playback;

import app.chunking.SetUtils;
import androidx.activity.SharedSteps;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import app.text.StringUtils;

public final class MorningPrepConfig {
    /**
     * Default topic set, substituted by the mask constructor when bit 16 is set.
     */
    public static final Set DEFAULT_TOPICS = SetUtils.setOf(new String[]{"weather", "schedule"});
    public final boolean autoPlayEnabled;
    public final boolean cityAware;
    public final String customRequest;
    public final long lastPrepareTriggerMillis;
    public final long lastScheduledTriggerMillis;
    public final boolean lastScheduleSuccess;
    public final String lastScheduleReason;
    public final String locationCity;
    public final String voiceId;
    /**
     * playbackHour and playbackMinute are not range-checked; formatPlaybackTime prints them
     * exactly as stored.
     */
    public final int playbackHour;
    public final int playbackMinute;
    public final String bgmId;
    public final String scriptStyle;
    public final int targetDurationSeconds;
    public final Set topics;
    /**
     * Never changed by copy, which always carries the source's value forward.
     */
    public final long updatedAtMillis;

    /**
     * Bits 1 through 16384 each select one field, in parameter order; a set bit keeps the source
     * value and ignores the argument, while a clear bit takes the argument. For example, mask 3
     * (1|2) keeps the source voiceId and bgmId and takes every other field from the arguments, and
     * mask 32767 returns a copy equal to source. updatedAtMillis has no parameter and always comes
     * from source.
     */
    public static MorningPrepConfig copy(MorningPrepConfig source, String voiceId, String bgmId, String scriptStyle, int targetDurationSeconds, Set topics, String customRequest, String locationCity, boolean cityAware, int playbackHour, int playbackMinute, boolean autoPlayEnabled, long lastScheduledTriggerMillis, long lastPrepareTriggerMillis, boolean lastScheduleSuccess, String lastScheduleReason, int mask) {
        String newVoiceId;
        String newBgmId;
        String newScriptStyle;
        int newDuration;
        Set newTopics;
        String newCustomRequest;
        String newLocationCity;
        boolean newCityAware;
        int newHour;
        int newMinute;
        boolean newAutoPlay;
        long newScheduledTrigger;
        long newPrepareTrigger;
        boolean newScheduleSuccess;
        String newScheduleReason;
        if ((mask & 1) != 0) {
            newVoiceId = source.voiceId;
        } else {
            newVoiceId = voiceId;
        }
        if ((mask & 2) != 0) {
            newBgmId = source.bgmId;
        } else {
            newBgmId = bgmId;
        }
        if ((mask & 4) != 0) {
            newScriptStyle = source.scriptStyle;
        } else {
            newScriptStyle = scriptStyle;
        }
        if ((mask & 8) != 0) {
            newDuration = source.targetDurationSeconds;
        } else {
            newDuration = targetDurationSeconds;
        }
        if ((mask & 16) != 0) {
            newTopics = source.topics;
        } else {
            newTopics = topics;
        }

        if ((mask & 32) != 0) newCustomRequest = source.customRequest;
        else newCustomRequest = customRequest;

        if ((mask & 64) != 0) newLocationCity = source.locationCity;
        else newLocationCity = locationCity;

        if ((mask & 128) != 0) newCityAware = source.cityAware;
        else newCityAware = cityAware;

        if ((mask & 256) != 0) newHour = source.playbackHour;
        else newHour = playbackHour;

        if ((mask & 512) != 0) newMinute = source.playbackMinute;
        else newMinute = playbackMinute;

        if ((mask & 1024) != 0) newAutoPlay = source.autoPlayEnabled;
        else newAutoPlay = autoPlayEnabled;

        if ((mask & 2048) != 0) newScheduledTrigger = source.lastScheduledTriggerMillis;
        else newScheduledTrigger = lastScheduledTriggerMillis;

        if ((mask & 4096) != 0) newPrepareTrigger = source.lastPrepareTriggerMillis;
        else newPrepareTrigger = lastPrepareTriggerMillis;

        if ((mask & 8192) != 0) newScheduleSuccess = source.lastScheduleSuccess;
        else newScheduleSuccess = lastScheduleSuccess;

        if ((mask & 16384) != 0) newScheduleReason = source.lastScheduleReason;
        else newScheduleReason = lastScheduleReason;

        // Any resolved reference that is null throws NullPointerException here, before
        // construction; unlike the full constructor, this also checks lastScheduleReason.
        newVoiceId.getClass();
        newBgmId.getClass();
        newScriptStyle.getClass();
        newTopics.getClass();
        newCustomRequest.getClass();
        newLocationCity.getClass();
        newScheduleReason.getClass();
        return new MorningPrepConfig(newVoiceId, newBgmId, newScriptStyle, newDuration, newTopics, newCustomRequest, newLocationCity, newCityAware, newHour, newMinute, newAutoPlay, newScheduledTrigger, newPrepareTrigger, newScheduleSuccess, newScheduleReason, source.updatedAtMillis);
    }

    public final boolean isAutoPlayEnabled() {
        return this.autoPlayEnabled;
    }

    public final String getBgmId() {
        return this.bgmId;
    }

    public final long getUpdatedAtMillis() {
        return this.updatedAtMillis;
    }

    public final String getVoiceId() {
        return this.voiceId;
    }

    /**
     * Compares all sixteen fields in constructor order and returns false at the first mismatch;
     * reference fields go through StringUtils.areEqual and primitives through ==.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MorningPrepConfig)) {
            return false;
        }
        MorningPrepConfig morningPrepConfig = (MorningPrepConfig) obj;
        if (!StringUtils.areEqual(this.voiceId, morningPrepConfig.voiceId)) {
            return false;
        }
        if (!StringUtils.areEqual(this.bgmId, morningPrepConfig.bgmId)) {
            return false;
        }
        if (!StringUtils.areEqual(this.scriptStyle, morningPrepConfig.scriptStyle)) {
            return false;
        }
        if (this.targetDurationSeconds != morningPrepConfig.targetDurationSeconds) {
            return false;
        }
        if (!StringUtils.areEqual(this.topics, morningPrepConfig.topics)) {
            return false;
        }
        if (!StringUtils.areEqual(this.customRequest, morningPrepConfig.customRequest)) {
            return false;
        }
        if (!StringUtils.areEqual(this.locationCity, morningPrepConfig.locationCity)) {
            return false;
        }
        if (this.cityAware != morningPrepConfig.cityAware) {
            return false;
        }
        if (this.playbackHour != morningPrepConfig.playbackHour) {
            return false;
        }
        if (this.playbackMinute != morningPrepConfig.playbackMinute) {
            return false;
        }
        if (this.autoPlayEnabled != morningPrepConfig.autoPlayEnabled) {
            return false;
        }
        if (this.lastScheduledTriggerMillis != morningPrepConfig.lastScheduledTriggerMillis) {
            return false;
        }
        if (this.lastPrepareTriggerMillis != morningPrepConfig.lastPrepareTriggerMillis) {
            return false;
        }
        if (this.lastScheduleSuccess != morningPrepConfig.lastScheduleSuccess) {
            return false;
        }
        if (!StringUtils.areEqual(this.lastScheduleReason, morningPrepConfig.lastScheduleReason)) {
            return false;
        }
        return this.updatedAtMillis == morningPrepConfig.updatedAtMillis;
    }

    /**
     * Zero-pads both parts to two digits, so hour 7 and minute 5 give "07:05"; the digits follow
     * the default locale. The Arrays.copyOf call only builds the two-element varargs array.
     */
    public final String formatPlaybackTime() {
        Locale locale = Locale.getDefault();
        return String.format(locale, "%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(this.playbackHour), Integer.valueOf(this.playbackMinute)}, 2));
    }

    /**
     * Starts from voiceId's hash times 31 and folds in each field with multiplier 31, in the order
     * equals checks them, adding updatedAtMillis's Long hash last; voiceId and topics are
     * dereferenced directly here.
     */
    public final int hashCode() {
        return Long.hashCode(this.updatedAtMillis) + SharedSteps.hashObject(SharedSteps.hashBoolean(SharedSteps.hashLong(this.lastPrepareTriggerMillis, SharedSteps.hashLong(this.lastScheduledTriggerMillis, SharedSteps.hashBoolean(SharedSteps.hashInt(this.playbackMinute, SharedSteps.hashInt(this.playbackHour, SharedSteps.hashBoolean(SharedSteps.hashObject(SharedSteps.hashObject((this.topics.hashCode() + SharedSteps.hashInt(this.targetDurationSeconds, SharedSteps.hashObject(SharedSteps.hashObject(this.voiceId.hashCode() * 31, 31, this.bgmId), 31, this.scriptStyle), 31)) * 31, 31, this.customRequest), 31, this.locationCity), 31, this.cityAware), 31), 31), 31, this.autoPlayEnabled), 31), 31), 31, this.lastScheduleSuccess), 31, this.lastScheduleReason);
    }

    /**
     * Lists every field in constructor order inside MorningPrepConfig(...), ending with
     * updatedAtMillis and a closing parenthesis.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("MorningPrepConfig(voiceId=");
        sb.append(this.voiceId);
        sb.append(", bgmId=");
        sb.append(this.bgmId);
        sb.append(", scriptStyle=");
        sb.append(this.scriptStyle);
        sb.append(", targetDurationSeconds=");
        sb.append(this.targetDurationSeconds);
        sb.append(", topics=");
        sb.append(this.topics);
        sb.append(", customRequest=");
        sb.append(this.customRequest);
        sb.append(", locationCity=");
        sb.append(this.locationCity);
        sb.append(", cityAware=");
        sb.append(this.cityAware);
        sb.append(", playbackHour=");
        sb.append(this.playbackHour);
        sb.append(", playbackMinute=");
        sb.append(this.playbackMinute);
        sb.append(", autoPlayEnabled=");
        sb.append(this.autoPlayEnabled);
        sb.append(", lastScheduledTriggerMillis=");
        sb.append(this.lastScheduledTriggerMillis);
        sb.append(", lastPrepareTriggerMillis=");
        sb.append(this.lastPrepareTriggerMillis);
        sb.append(", lastScheduleSuccess=");
        sb.append(this.lastScheduleSuccess);
        sb.append(", lastScheduleReason=");
        sb.append(this.lastScheduleReason);
        sb.append(", updatedAtMillis=");
        return SharedSteps.appendLong(sb, this.updatedAtMillis, ')');
    }

    /**
     * Full constructor: voiceId, bgmId, scriptStyle, topics, customRequest and locationCity must
     * be non-null, or getClass throws NullPointerException; the remaining values are stored
     * unchecked.
     */
    public MorningPrepConfig(String voiceId, String bgmId, String scriptStyle, int targetDurationSeconds, Set topics, String customRequest, String locationCity, boolean cityAware, int playbackHour, int playbackMinute, boolean autoPlayEnabled, long lastScheduledTriggerMillis, long lastPrepareTriggerMillis, boolean lastScheduleSuccess, String lastScheduleReason, long updatedAtMillis) {
        voiceId.getClass();
        bgmId.getClass();
        scriptStyle.getClass();
        topics.getClass();
        customRequest.getClass();
        locationCity.getClass();
        this.voiceId = voiceId;
        this.bgmId = bgmId;
        this.scriptStyle = scriptStyle;
        this.targetDurationSeconds = targetDurationSeconds;
        this.topics = topics;
        this.customRequest = customRequest;
        this.locationCity = locationCity;
        this.cityAware = cityAware;
        this.playbackHour = playbackHour;
        this.playbackMinute = playbackMinute;
        this.autoPlayEnabled = autoPlayEnabled;
        this.lastScheduledTriggerMillis = lastScheduledTriggerMillis;
        this.lastPrepareTriggerMillis = lastPrepareTriggerMillis;
        this.lastScheduleSuccess = lastScheduleSuccess;
        this.lastScheduleReason = lastScheduleReason;
        this.updatedAtMillis = updatedAtMillis;
    }

    /**
     * A set bit replaces its argument with a default: bit 1 gives an empty voiceId, 2
     * "across_morning_floor", 4 "gentle", 8 150 seconds, 16 DEFAULT_TOPICS, 32 and 64 an empty
     * request and city, 128 cityAware false, 256 hour 7, 512 minute 30, and 32768 updatedAtMillis
     * 0. The scheduling fields are fixed: auto-play on, both trigger times 0, success false and an
     * empty reason. Mask 768 therefore yields a 07:30 playback with the other arguments as passed.
     */
    public MorningPrepConfig(String voiceId, String bgmId, String scriptStyle, int targetDurationSeconds, Set topics, String customRequest, String locationCity, boolean cityAware, int playbackHour, int playbackMinute, long updatedAtMillis, int mask) {
        this((mask & 1) != 0 ? "" : voiceId, (mask & 2) != 0 ? "across_morning_floor" : bgmId, (mask & 4) != 0 ? "gentle" : scriptStyle, (mask & 8) != 0 ? 150 : targetDurationSeconds, (mask & 16) != 0 ? DEFAULT_TOPICS : topics, (mask & 32) != 0 ? "" : customRequest, (mask & 64) != 0 ? "" : locationCity, (mask & 128) != 0 ? false : cityAware, (mask & 256) != 0 ? 7 : playbackHour, (mask & 512) != 0 ? 30 : playbackMinute, true, 0L, 0L, false, "", (mask & 32768) != 0 ? 0L : updatedAtMillis);
    }
}
