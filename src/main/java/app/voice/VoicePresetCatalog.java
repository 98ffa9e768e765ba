/*
 * Holds the fixed, ordered list of voice presets and looks presets up by id. Both lookups scan
 * PRESETS front to back and take the first preset whose id equals the given string exactly.
 * findById returns the first list entry when nothing matches or the id is null or blank.
 * findLocalized instead passes the match (or null), the whole list, the first entry, the "morning"
 * label and a MorningHub to AppUtils.selectFallbackOffer, which picks the result. Position zero of
 * PRESETS is therefore the default for both lookups.
 */
package app.voice;

import com.yixu.chenhua.R;

import app.chunking.ListUtils;
import app.chunking.AppUtils;

import java.util.Iterator;
import java.util.List;

import commerce.PaymentHelper;
import commerce.Resolver;

import app.morning.MorningHub;

import app.text.StringUtils;

/**
 * Only static members are declared, so the class is used without instances.
 */
public abstract class VoicePresetCatalog {

    /**
     * Order matters: the first entry, "mimo-default-zh", is the fallback for both lookups. Ids
     * must stay unique, since a scan stops at the first match. The first five presets bundle their
     * preview as a RawResource and build their binding with createRequest. The last two use a
     * CacheEntry preview and createRequestWithProvider, whose second key is the same key the first
     * preset uses.
     */
    public static final List<VoicePreset> PRESETS = ListUtils.listOf(new VoicePreset[]{
            new VoicePreset("mimo-default-zh", "\u6668\u8bdd\u00b7\u6668\u9732", "\u67d4\u548c\u6e05\u6668\u5973\u58f0\uff0c\u9002\u5408\u81ea\u7136\u5524\u9192", new RawResource(R.raw.preview_chenlu), "\u5929\u6c14\u3001\u65e5\u7a0b\u3001\u5f85\u529e\u3001\u901a\u52e4\u3001\u4eca\u65e5\u5173\u6ce8", PaymentHelper.createRequest("voice.morning.mimo_default_zh")),
            new VoicePreset("MiMo-2", "\u6668\u8bdd\u00b7\u6696\u6674", "\u6e29\u6696\u660e\u5a9a\u7684\u6668\u95f4\u5973\u58f0\uff0c\u50cf\u9633\u5149\u4e00\u6837\u81ea\u7136\u660e\u4eae", new RawResource(R.raw.preview_nuanqing), "\u5929\u6c14\u3001\u65e5\u7a0b\u3001\u5f85\u529e\u3001\u901a\u52e4\u3001\u4eca\u65e5\u5173\u6ce8", PaymentHelper.createRequest("voice.morning.mimo_2")),
            new VoicePreset("voice-1778827134", "\u6668\u8bdd\u00b7\u6e05\u6f9c", "\u6e29\u548c\u6e05\u6f88\u7684\u6668\u95f4\u7537\u58f0\uff0c\u9002\u5408\u4ece\u5bb9\u7684\u65e9\u6668", new RawResource(R.raw.preview_qinglan), "\u5929\u6c14\u3001\u65e5\u7a0b\u3001\u5f85\u529e\u3001\u901a\u52e4\u3001\u4eca\u65e5\u5173\u6ce8", PaymentHelper.createRequest("voice.morning.voice_1778827134")),
            new VoicePreset("cosyvoice-longyuan", "\u6668\u8bdd\u00b7\u6e05\u96e8", "\u6e05\u4eae\u6e29\u6da6\uff0c\u5f90\u5f90\u5c55\u5f00", new RawResource(R.raw.preview_moli), "\u5929\u6c14\u3001\u65e5\u7a0b\u3001\u5f85\u529e\u3001\u901a\u52e4\u3001\u4eca\u65e5\u5173\u6ce8", PaymentHelper.createRequest("voice.morning.cosyvoice_longyuan")),
            new VoicePreset("cosyvoice-longanyun", "\u6668\u8bdd\u00b7\u5b89\u548c", "\u5b89\u5b81\u548c\u7f13\u7684\u6668\u95f4\u7537\u58f0\uff0c\u5728\u5b81\u9759\u4e2d\u5f00\u59cb\u4e00\u5929", new RawResource(R.raw.preview_anhe), "\u5929\u6c14\u3001\u65e5\u7a0b\u3001\u5f85\u529e\u3001\u901a\u52e4\u3001\u4eca\u65e5\u5173\u6ce8", PaymentHelper.createRequest("voice.morning.cosyvoice_longanyun")),
            new VoicePreset("commerce-morning-voice-slot-01", "\u6668\u8bdd\u00b7\u98ce\u73b2", "\u8f7b\u67d4\u7ec6\u817b\u7684\u6668\u95f4\u5973\u58f0\uff0c\u8bed\u6c14\u6e29\u548c\u800c\u6e05\u9192", new CacheEntry("preview.voice.morning.soft_glow", "audio/wav", "87d236f91265b323cb6ada7b384a7efbbc49fc657a0a9beab972cf898a262e61", "wav", 2035024L), "\u5929\u6c14\u3001\u65e5\u7a0b\u3001\u5f85\u529e\u3001\u901a\u52e4\u3001\u4eca\u65e5\u5173\u6ce8", PaymentHelper.createRequestWithProvider("voice.morning.soft_glow", "voice.morning.mimo_default_zh")),
            new VoicePreset("commerce-shared-voice-slot-03", "\u6668\u8bdd\u00b7\u548c\u5149", "\u6c89\u7a33\u4eb2\u5207\u7684\u6668\u95f4\u7537\u58f0\uff0c\u50cf\u4ece\u5bb9\u7684\u6668\u95f4\u966a\u4f34", new CacheEntry("preview.voice.shared.green_mist", "audio/wav", "044cc82ff32e3b316be98932603796bd9cf01d93734fa21f33a5d82a65eb456e", "wav", 1081312L), "\u5929\u6c14\u3001\u65e5\u7a0b\u3001\u5f85\u529e\u3001\u901a\u52e4\u3001\u4eca\u65e5\u5173\u6ce8", PaymentHelper.createRequestWithProvider("voice.shared.green_mist", "voice.morning.mimo_default_zh"))
    });

    // Falls back to the first preset when the id is blank or unknown.
    public static VoicePreset findById(String id) {
        List presets = PRESETS;
        // The null test runs first so StringUtils.isBlank never receives null.
        if (id == null || StringUtils.isBlank(id)) {
            return (VoicePreset) ListUtils.first(presets);
        }
        // The match is exact and case-sensitive. For example, "MiMo-2" returns the second preset,
        // while "mimo-2" matches nothing and falls through to "mimo-default-zh".
        Iterator iterator = presets.iterator();
        Object found = null;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            VoicePreset voicePreset = (VoicePreset) next;
            if (voicePreset.id.equals(id)) {
                found = next;
                break;
            }
        }
        VoicePreset voicePreset2 = (VoicePreset) found;
        // Reached only for a non-blank id that no preset has.
        return voicePreset2 == null ? (VoicePreset) ListUtils.first(presets) : voicePreset2;
    }

    /**
     * Unlike findById, there is no blank check. A null or blank str just fails every id.equals
     * test and leaves found null.
     */
    public static VoicePreset findLocalized(String str, MorningHub morningHub) {
        List list = PRESETS;
        Iterator iterator = list.iterator();
        Object found = null;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            VoicePreset voicePreset = (VoicePreset) next;
            if (voicePreset.id.equals(str)) {
                found = next;
                break;
            }
        }
        // The final choice belongs to selectFallbackOffer. For "cosyvoice-longanyun" it gets the
        // fifth preset as found, and for an unknown id it gets null. Its result is cast back to
        // VoicePreset, so it must return a VoicePreset.
        return (VoicePreset) AppUtils.selectFallbackOffer((Resolver) found, list, (VoicePreset) ListUtils.first(list), "morning", morningHub);
    }
}
