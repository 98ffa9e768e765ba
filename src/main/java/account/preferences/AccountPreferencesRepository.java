/*
 * Reads and writes the account's morning and dream playback settings as one
 * AccountPreferencesDocument. currentDocument loads the morning config from a MorningHub and the
 * dream config from a ShareSettingsStore, then normalizes the result. applyUpdate normalizes an
 * incoming document and checks each id against the static catalog and each duration against 60 to
 * 600 seconds. It keeps the stored value for anything rejected, saves only the sections that
 * changed, then re-reads both stores. The catalog is built once, when the class loads, from the
 * voice, music and script catalogs.
 */
package account.preferences;


import app.chunking.SetUtils;
import app.chunking.ListUtils;
import app.config.ClipEntry;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import app.review.ShareSettingsStore;
import app.text.StringUtils;
import app.voice.BgmEntry;
import app.voice.ChoiceRegistry;
import app.voice.DreamBgmCatalog;
import app.voice.PreviewItemA;
import app.voice.DreamScriptCatalog;
import app.voice.ParamInfo;
import app.voice.VoicePreset;
import app.voice.VoicePresetCatalog;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

public final class AccountPreferencesRepository {
    /**
     * Built once in the static block and shared by every instance. applyUpdate accepts an id only
     * if it is in the matching set.
     */
    public static final AccountPreferencesCatalogIds catalog;
    public final MorningHub store;
    public final ShareSettingsStore database;

    public AccountPreferencesRepository(Context context) {
        // Both stores are built from the application context, not from the context that was passed
        // in.
        this.store = new MorningHub(Objects.requireNonNull(context.getApplicationContext()), 17);
        this.database = new ShareSettingsStore(Objects.requireNonNull(context.getApplicationContext()), 6);
    }

    static {
        LinkedHashSet morningVoices = new LinkedHashSet();
        // Morning voices come from VoicePresetCatalog.PRESETS, while dream voices come from
        // PreviewItemA.VOICE_PRESETS. A voice id that is valid in one mode can therefore be
        // rejected in the other.
        for (VoicePreset item : VoicePresetCatalog.PRESETS) morningVoices.add(item.id);
        LinkedHashSet morningBgms = new LinkedHashSet();
        for (BgmEntry item : ChoiceRegistry.presets) morningBgms.add(item.id);
        // Styles and topics are fixed here rather than read from a catalog. A topic missing from
        // this list makes applyUpdate reject any topic list that contains it.
        Set morningStyles = SetUtils.setOf(new String[]{"gentle", "focus", "brief"});
        Set morningTopics = SetUtils.setOf(new String[]{"weather", "schedule", "todo", "news", "tech_ai", "health", "traffic"});
        LinkedHashSet dreamVoices = new LinkedHashSet();
        for (VoicePreset item : PreviewItemA.VOICE_PRESETS) dreamVoices.add(item.id);
        LinkedHashSet dreamBgms = new LinkedHashSet();
        ListIterator bgmIterator = DreamBgmCatalog.dreamBgms.listIterator(0);
        while (bgmIterator.hasNext()) dreamBgms.add(((BgmEntry) bgmIterator.next()).id);
        LinkedHashSet dreamScriptProfiles = new LinkedHashSet();
        for (ParamInfo item : DreamScriptCatalog.PROFILES) dreamScriptProfiles.add(item.id);
        catalog = new AccountPreferencesCatalogIds(
                morningVoices,
                morningBgms,
                morningStyles,
                morningTopics,
                dreamVoices,
                dreamBgms,
                dreamScriptProfiles
        );
    }

    /**
     * Always reports schemaVersion 1, and normalizes so that stored ids come back trimmed.
     */
    public AccountPreferencesDocument currentDocument() {
        MorningPrepConfig morning = this.store.loadMorningConfig();
        ClipEntry dream = this.database.loadConfig();
        return new AccountPreferencesDocument(
                1,
                new MorningPreferences(
                        morning.voiceId,
                        morning.bgmId,
                        morning.scriptStyle,
                        morning.targetDurationSeconds,
                        ListUtils.toList(morning.topics)
                ),
                new DreamPreferences(dream.voiceId, dream.bgmId, dream.scriptProfileId, dream.durationSeconds)
        ).normalize();
    }

    /** 应用文档中的偏好；不在目录中或超出范围的取值沿用当前设置。 */
    public AccountPreferencesDocument applyUpdate(AccountPreferencesDocument document) {
        // The stored configs are read first so that each rejected field can fall back to its
        // stored value.
        MorningPrepConfig currentMorning = this.store.loadMorningConfig();
        ClipEntry currentDream = this.database.loadConfig();
        AccountPreferencesCatalogIds catalogIds = catalog;
        // Normalizing before the lookups lets an incoming " gentle " match "gentle".
        AccountPreferencesDocument validated = document.normalize();
        DreamPreferences dream = validated.dream;
        String nextScriptProfileId = dream.scriptProfileId;
        // symbol_drift is rewritten to let_it_go before the catalog check, so it is applied as
        // let_it_go.
        if (StringUtils.areEqual(nextScriptProfileId, "symbol_drift")) {
            nextScriptProfileId = "let_it_go";
        }
        MorningPreferences morning = validated.morning;
        // Each id falls back on its own. An unknown voice keeps the stored voice, while a valid
        // bgm in the same document is still applied.
        String morningVoiceId = catalogIds.morningVoices.contains(morning.voiceId) ? morning.voiceId : null;
        if (morningVoiceId == null) {
            morningVoiceId = currentMorning.voiceId;
        }
        String morningBgmId = catalogIds.morningBgms.contains(morning.bgmId) ? morning.bgmId : null;
        if (morningBgmId == null) {
            morningBgmId = currentMorning.bgmId;
        }
        String morningStyle = catalogIds.morningScriptStyles.contains(morning.scriptStyle) ? morning.scriptStyle : null;
        if (morningStyle == null) {
            morningStyle = currentMorning.scriptStyle;
        }
        int morningDuration = morning.targetDurationSeconds;
        // Accepts 60 through 600 inclusive. For example, 600 is applied, while 59 or 601 keeps the
        // stored duration.
        int nextMorningDuration = (60 <= morningDuration && morningDuration < 601)
                ? morningDuration : currentMorning.targetDurationSeconds;
        List topics = morning.topics;
        // Topics are all or nothing. One unknown topic, as in ["news", "stocks"], keeps the whole
        // stored set. An empty list passes and replaces the stored topics with an empty set.
        boolean topicsKnown = true;
        for (Object topic : topics) {
            if (!catalogIds.morningTopics.contains((String) topic)) {
                topicsKnown = false;
                break;
            }
        }
        // 65504 使其余字段保持原值
        MorningPrepConfig nextMorning = MorningPrepConfig.copy(
                currentMorning,
                morningVoiceId,
                morningBgmId,
                morningStyle,
                nextMorningDuration,
                topicsKnown ? ListUtils.toSet(topics) : currentMorning.topics,
                null, null, false, 0, 0, false, 0L, 0L, false, null, 65504
        );
        // The dream fields follow the same fallback rules, checked against the dream sets.
        String dreamVoiceId = catalogIds.dreamVoices.contains(dream.voiceId) ? dream.voiceId : null;
        if (dreamVoiceId == null) {
            dreamVoiceId = currentDream.voiceId;
        }
        String dreamBgmId = catalogIds.dreamBgms.contains(dream.bgmId) ? dream.bgmId : null;
        if (dreamBgmId == null) {
            dreamBgmId = currentDream.bgmId;
        }
        // Checked after the rewrite, so let_it_go must itself be in the catalog to be applied.
        if (!catalogIds.dreamScriptProfiles.contains(nextScriptProfileId)) {
            nextScriptProfileId = null;
        }
        String scriptProfileId = nextScriptProfileId == null ? currentDream.scriptProfileId : nextScriptProfileId;
        int dreamDuration = dream.durationSeconds;
        // Same 60 to 600 second range as the morning duration.
        int nextDreamDuration = (60 <= dreamDuration && dreamDuration < 601)
                ? dreamDuration : currentDream.durationSeconds;
        ClipEntry nextDream = ClipEntry.copy(
                currentDream,
                dreamVoiceId,
                dreamBgmId,
                scriptProfileId,
                nextDreamDuration,
                0L,
                40
        );
        new AccountPreferencesDocument(
                1,
                new MorningPreferences(
                        nextMorning.voiceId,
                        nextMorning.bgmId,
                        nextMorning.scriptStyle,
                        nextMorning.targetDurationSeconds,
                        ListUtils.toList(nextMorning.topics)
                ),
                new DreamPreferences(
                        nextDream.voiceId,
                        nextDream.bgmId,
                        nextDream.scriptProfileId,
                        nextDream.durationSeconds
                )
        ).normalize();
        // Each store is written only when its new config differs from the one loaded. An update
        // that only repeats the stored values writes nothing.
        if (!nextMorning.equals(currentMorning)) {
            try {
                // A failure while persisting the morning config is swallowed. The dream save still
                // runs, and the returned document shows whatever morning values are still stored.
                this.store.persistConfig(nextMorning);
            } catch (Throwable ignored) {
            }
        }
        if (!nextDream.equals(currentDream)) {
            // Unlike the morning save, an exception from this call reaches the caller.
            this.database.saveConfig(nextDream);
        }
        // The result is re-read from the stores rather than built from nextMorning and nextDream,
        // so it reflects what was actually saved.
        return currentDocument();
    }
}
