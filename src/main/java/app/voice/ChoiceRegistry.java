/*
 * Builds the fixed catalog of eight background-music presets once, in the static initializer:
 * three bundled asset tracks first, then five downloadable tracks made through
 * createCommercePreset. An entry that fails its BundledAsset or CacheEntry checks throws while the
 * class initializes, so the class cannot load with a bad entry. selectMorningPreset looks an id up
 * in this list and hands the result to AppUtils.selectFallbackOffer under the morning scene.
 */
package app.voice;

import app.chunking.AppUtils;
import app.chunking.MapUtils;
import app.chunking.EmptyMap;
import app.chunking.ListUtils;
import app.morning.MorningHub;
import app.tuple.Pair;
import commerce.CommerceContentBinding;
import commerce.ContentRef;
import commerce.FreeAccessTier;
import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * BGM 预设目录。
 */
public final class ChoiceRegistry {
    /**
     * List order matters. Index 0, across_morning_floor, is passed as the default in
     * selectMorningPreset, and DreamBgmCatalog searches this list by content code.
     */
    public static final List<BgmEntry> presets;

    static {
        // The bundled entries share one empty context map and one free-tier access value, and pass
        // null as the third binding argument.
        final EmptyMap dreamContext = EmptyMap.INSTANCE;
        final FreeAccessTier remoteVariants = FreeAccessTier.INSTANCE;
        // 打包在 APK assets 中的条目。
        BgmEntry ACROSS_MORNING_FLOOR = new BgmEntry(
            "across_morning_floor",
            "Across the Morning Floor",
            "清冷、沉静的早晨钢琴曲",
            new BundledAsset("bgm/Across_the_Morning_Floor.mp3"),
            new CommerceContentBinding("bgm.across_morning_floor", remoteVariants, null, dreamContext)
        );
        BgmEntry SUNDAY_FLOORBOARDS = new BgmEntry(
            "sunday_floorboards",
            "Sunday on the Floorboards",
            "温暖、厚实的大提琴和弦",
            new BundledAsset("bgm/Sunday_On_The_Floorboards.mp3"),
            new CommerceContentBinding("bgm.sunday_floorboards", remoteVariants, null, dreamContext)
        );
        BgmEntry MORNING_LIGHT = new BgmEntry(
            "morning_light",
            "Before the World Wakes",
            "明亮、治愈的晨间钢琴曲",
            new BundledAsset("bgm/Before_The_World_Wakes.mp3"),
            new CommerceContentBinding("bgm.morning_light", remoteVariants, null, dreamContext)
        );

// 远程下载的条目，附带文件大小与 SHA-256 校验值。
        BgmEntry streamingPresetA = createCommercePreset(
            "commerce-bgm-slot-01", // id
            "bgm.window_first_light",
            "Window First Light",
            "窗边初光般清澈舒展",
            4178980L,
            "a887bddfd9ddcd77571e4e1c29033186ccfd4b16e24a9126fe55d2e6449811d6"
        );

        BgmEntry streamingPresetB = createCommercePreset(
            "commerce-bgm-slot-02", // id
            "bgm.rain_returns_quiet",
            "Settle by the Glass",
            "雨后玻璃边的安静回落",
            3959552L,
            "d2320f523f799e5199365f9e9301661170d3ab71587403e60cdf60e9a0a9358e"
        );

        BgmEntry streamingPresetC = createCommercePreset(
            "commerce-bgm-slot-03", // id
            "bgm.afternoon_slow_current",
            "Amber Glimmer",
            "琥珀色微光缓慢流动",
            3578373L,
            "cff49bf90d68a795eee2a1d4b1b026e8cf6c2f3c06df70dd0cced9c55299bb22"
        );

        BgmEntry streamingPresetD = createCommercePreset(
            "commerce-bgm-slot-04", // id
            "bgm.celadon_breeze",
            "Frosted Geometry",
            "克制通透的冷色纹理",
            4081805L,
            "ca650675d300593a7304c251648dbef918882c017d60afebdf95c472e7074dd4"
        );

        BgmEntry streamingPresetE = createCommercePreset(
            "commerce-bgm-slot-05", // id
            "bgm.dusk_gold_echo",
            "Return to Stillness",
            "从余晖缓缓回到宁静",
            4096224L,
            "91bd687707423cf9baab9efa15bb83c8d58cb9b6e926ec661204bc44af232e98"
        );

        presets = ListUtils.listOf(
            ACROSS_MORNING_FLOOR,
            SUNDAY_FLOORBOARDS,
            MORNING_LIGHT,
            streamingPresetA,
            streamingPresetB,
            streamingPresetC,
            streamingPresetD,
            streamingPresetE
        );
    }

    // ── commerce preset ──────────────────────────────────────────

    public static BgmEntry createCommercePreset(
        @NotNull String id,
        @NotNull String contentCode,
        @NotNull String name,
        @NotNull String description,
        long sizeBytes,
        @NotNull String sha256
    ) {
        // morning / dream 两种场景各自对应的打包条目
        final Map dreamContext = MapUtils.mapOf(
            new Pair("morning", "bgm.across_morning_floor"),
            new Pair("dream", "bgm.sunday_floorboards")
        );
        // The content code serves as the binding's code and, wrapped in a ContentRef, as its
        // reference. It is also the CacheEntry resourceId, so it must match resourceIdPattern.
        final CommerceContentBinding binding = new CommerceContentBinding(
            contentCode, new ContentRef(contentCode), null, dreamContext
        );
        // Every preset built here is fixed to audio/mpeg and mp3, so only size and digest vary. A
        // size above 8388608 bytes or a malformed digest throws from the CacheEntry constructor.
        final CacheEntry audioSource = new CacheEntry(
            contentCode,        // resourceId
            "audio/mpeg",       // mimeType
            sha256,
            "mp3",
            sizeBytes
        );
        return new BgmEntry(id, name, description, audioSource, binding);
    }

    // ── Resolver ──────────────────────────────────────────────────────

    /**
     * 按 id 查找预设，并按 morning 场景与 plan 选出最终预设。
     */
    @NotNull
    public static BgmEntry selectMorningPreset(
        @NotNull String id,
        @NotNull MorningHub plan
    ) {
        // Matches on the entry id, not the content code. Downloadable presets must be asked for as
        // commerce-bgm-slot-01 and so on; bgm.window_first_light finds nothing.
        final List list = presets;
        final Iterator iterator = list.iterator();
        BgmEntry preset = null;
        while (true) {
            if (iterator.hasNext()) {
                final Object obj = iterator.next();
                if (((BgmEntry) obj).getId().equals(id)) {
                    preset = (BgmEntry) obj;
                    break;
                }
            } else {
                break;
            }
        }
        // preset stays null when no id matches. That null, the full list, the first entry as
        // default, the morning scene and the plan all go to selectFallbackOffer, whose result is
        // returned.
        return (BgmEntry) AppUtils.selectFallbackOffer(
            preset, list, (BgmEntry) ListUtils.first(list), "morning", plan
        );
    }
}
