/*
 * Builds the fixed list of six bedtime voice presets once, in the static initializer, and resolves
 * an id against it. The first three carry a bundled raw preview resource. The last three carry a
 * downloadable WAV preview checked by CacheEntry, so a bad entry throws during class
 * initialization. findVoiceOrDefault replaces a miss with the first preset, while selectDreamVoice
 * passes the miss on to AppUtils.selectFallbackOffer.
 */
package app.voice;

import app.chunking.AppUtils;
import app.chunking.ListUtils;
import app.morning.MorningHub;
import commerce.PaymentHelper;
import com.yixu.chenhua.R;
import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.List;

/**
 * 睡前语音预设目录。
 */
public abstract class PreviewItemA {
    /**
     * Order is significant: DREAM_MURMUR at index 0 is the default in both lookups.
     */
    public static final List<VoicePreset> VOICE_PRESETS;

    static {
        // 位 1：dream_murmur
        final VoicePreset DREAM_MURMUR = new VoicePreset(
            "dream_murmur",                          // id
            "晚梦·夜灯",                            // name
            "轻柔舒缓的睡前女声，像夜灯一样温暖安静", // description
            new RawResource(R.raw.preview_dream_yedeng),
            "睡前意象、身体放松、入梦引导",          // sceneText
            PaymentHelper.createRequest("voice.dream.dream_murmur")  // commerceBinding
        );

        // 位 2：dream_warm
        final VoicePreset DREAM_WARM = new VoicePreset(
            "dream_warm",
            "晚梦·暖雾",
            "温暖厚实的睡前女声，像暖雾一样安静地铺开",
            new RawResource(R.raw.preview_dream_nuanwu),
            "睡前意象、身体放松、入梦引导",
            PaymentHelper.createRequest("voice.dream.dream_warm")
        );

        // 位 3：dream_deep
        final VoicePreset DREAM_DEEP = new VoicePreset(
            "dream_deep",
            "晚梦·安河",
            "低缓安和的睡前男声，宁静深沉",
            new RawResource(R.raw.preview_dream_anhe),
            "睡前意象、身体放松、入梦引导",
            PaymentHelper.createRequest("voice.dream.dream_deep")
        );

        // 位 4：night_harbor（远程试听）
        final VoicePreset NIGHT_HARBOR = new VoicePreset(
            "commerce-dream-voice-slot-01",           // id
            "晚梦·欢欢",                            // name
            "明净灵动的睡前女声，轻轻带入夜晚",      // description
            new CacheEntry(
                "preview.voice.dream.night_harbor",   // resourceId
                "audio/wav",                          // mimeType
                "064deeaf8fb912dfee4704c44b0b33c4ecc71babc8fe0755ccd126b74c1232d9",  // sha256
                "wav",                                // extension
                1416740L                              // sizeBytes
            ),
            "睡前意象、身体放松、入梦引导",
            PaymentHelper.createRequestWithProvider("voice.dream.night_harbor", "voice.dream.dream_murmur")
        );

        // 位 5：warm_haze（远程试听）
        final VoicePreset WARM_HAZE = new VoicePreset(
            "commerce-shared-voice-slot-04",
            "晚梦·里川",                            // name
            "成熟低缓的睡前男声，沉静而有陪伴感",    // description
            new CacheEntry(
                "preview.voice.shared.warm_haze",
                "audio/wav",
                "5914d661228063b20a8a04b97d840b525b2b61cc40c4aebbc92ad6ac85a49cbe",
                "wav",
                1272256L
            ),
            "睡前意象、身体放松、入梦引导",
            PaymentHelper.createRequestWithProvider("voice.shared.warm_haze", "voice.dream.dream_murmur")
        );

        // 位 6：clear_stream（远程试听）
        final VoicePreset CLEAR_STREAM = new VoicePreset(
            "commerce-shared-voice-slot-05",
            "晚梦·卿桐",                            // name
            "温润清晰的睡前男声，平静收束一天",       // description
            new CacheEntry(
                "preview.voice.shared.clear_stream",
                "audio/wav",
                "6c766f5294f7f6cb197bdeb9103e26865e075c00f642a9acad6bd3a9146bf74b",
                "wav",
                1221060L
            ),
            "睡前意象、身体放松、入梦引导",
            PaymentHelper.createRequestWithProvider("voice.shared.clear_stream", "voice.dream.dream_murmur")
        );

        // The three downloadable entries use commerce-prefixed ids, not the night_harbor style
        // names in their slot comments, and lookups match on id. Their CacheEntry values pass
        // because audio/wav and wav are allowed and each size, the largest being 1416740, stays
        // under 8388608 bytes. Each also passes voice.dream.dream_murmur as the second argument to
        // createRequestWithProvider.
        VOICE_PRESETS = ListUtils.listOf(
            DREAM_MURMUR,
            DREAM_WARM,
            DREAM_DEEP,
            NIGHT_HARBOR,
            WARM_HAZE,
            CLEAR_STREAM
        );
    }

    @NotNull
    public static VoicePreset findVoiceOrDefault(@NotNull String id) {
        // The labeled block lets the loop stop on the first match, so an id listed twice would
        // resolve to the earlier preset.
        final List voices = VOICE_PRESETS;
        VoicePreset preset = null;
        stopSearch:
        {
            for (final Object obj : voices) {
                if (((VoicePreset) obj).id.equals(id)) {
                    preset = (VoicePreset) obj;
                    break stopSearch;
                }
            }
        }
        // For example, an unknown id, or night_harbor instead of commerce-dream-voice-slot-01,
        // gets the preset ListUtils.first returns, dream_murmur.
        if (preset == null) {
            preset = (VoicePreset) ListUtils.first(voices);
        }
        return preset;
    }

    /** 按 id 查找语音预设，并按 dream 场景与 plan 选出最终预设。 */
    @NotNull
    public static VoicePreset selectDreamVoice(
        @NotNull String id,
        @NotNull MorningHub plan
    ) {
        // Same linear search by id as findVoiceOrDefault, but preset stays null on a miss.
        // selectFallbackOffer then receives that raw result, the full list, the first preset as
        // default, the dream scene and the plan.
        final List targetList = VOICE_PRESETS;
        final Iterator it = targetList.iterator();
        VoicePreset preset = null;
        loop:
        while (true) {
            if (it.hasNext()) {
                final Object obj = it.next();
                if (((VoicePreset) obj).id.equals(id)) { preset = (VoicePreset) obj; break loop; }
            } else {
                break loop;
            }
        }
        return (VoicePreset) AppUtils.selectFallbackOffer(
            preset, targetList, (VoicePreset) ListUtils.first(targetList), "dream", plan
        );
    }
}
