/*
 * Builds the dream-scene music list once from a fixed list of content codes. For each code it
 * takes the first ChoiceRegistry preset whose binding carries that code, and skips codes with no
 * match. Reading ChoiceRegistry.presets here forces that class to initialize first. Both lookups
 * then search this reordered list by entry id.
 */
package app.voice;

import app.chunking.AppUtils;
import app.chunking.ListUtils;
import app.dream.support.PayHelper;
import app.morning.MorningHub;
import kotlin.collections.builders.ListBuilder;
import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/** Dream 场景可用的 BGM，按固定的内容码顺序从 ChoiceRegistry.presets 中挑选。 */
public abstract class DreamBgmCatalog {

    public static final ListBuilder dreamBgms;

    static {
        // All eight codes exist in ChoiceRegistry, so the result holds eight entries in this
        // order, with sunday_floorboards first rather than across_morning_floor.
        final List ids = ListUtils.listOf(
            "bgm.sunday_floorboards",
            "bgm.morning_light",
            "bgm.across_morning_floor",
            "bgm.window_first_light",
            "bgm.rain_returns_quiet",
            "bgm.afternoon_slow_current",
            "bgm.celadon_breeze",
            "bgm.dusk_gold_echo"
        );

        // 按内容码依次查找预设，找到的才加入列表
        final ListBuilder list = PayHelper.createBulletList();
        final Iterator it = ids.iterator();
        while (it.hasNext()) {
            final String id = (String) it.next();
            final List p = ChoiceRegistry.presets;
            BgmEntry hit = null;
            for (final Object entryObj : p) {
                // This step matches by content code, while the public lookups below match by entry
                // id.
                if (((BgmEntry) entryObj).commerceBinding.contentCode.equals(id)) {
                    hit = (BgmEntry) entryObj;
                    break;
                }
            }
            if (hit != null) {
                list.add(hit);
            }
        }
        dreamBgms = PayHelper.sealList(list);
    }

    /** dreamBgms as a plain list, for Kotlin callers, to whom the builder type is internal. */
    public static List dreamBgmList() {
        return dreamBgms;
    }

    /**
     * 按 id 查找预设，找不到时返回列表第一项。
     */
    @NotNull
    public static BgmEntry findPresetOrDefault(@NotNull String id) {
        // An unknown id falls through to ListUtils.first on dreamBgms, which is the
        // sunday_floorboards entry.
        ListBuilder targetList = dreamBgms;
        Iterator it = targetList.listIterator(0);
        Object hit = null;
        loop:
        while (true) {
            if (((ListIterator) it).hasNext()) {
                Object obj = ((ListIterator) it).next();
                if (((BgmEntry) obj).getId().equals(id)) { hit = obj; break loop; }
            } else {
                break loop;
            }
        }
        BgmEntry preset = (BgmEntry) hit;
        if (preset == null) {
            return (BgmEntry) ListUtils.first(targetList);
        }
        return preset;
    }

    /**
     * 按 id 查找预设，并按 dream 场景与 plan 选出最终预设。
     */
    @NotNull
    public static BgmEntry selectDreamPreset(
        @NotNull String id,
        @NotNull MorningHub plan
    ) {
        final ListBuilder targetList = dreamBgms;
        final Iterator it = targetList.listIterator(0);
        BgmEntry preset = null;
        loop:
        while (true) {
            if (((ListIterator) it).hasNext()) {
                Object obj = ((ListIterator) it).next();
                if (((BgmEntry) obj).getId().equals(id)) { preset = (BgmEntry) obj; break loop; }
            } else {
                break loop;
            }
        }
        // Same search as findPresetOrDefault, but a miss is not replaced here. It is passed on as
        // null with the list, its first entry, the dream scene and the plan.
        return (BgmEntry) AppUtils.selectFallbackOffer(
            preset, targetList, (BgmEntry) ListUtils.first(targetList), "dream", plan
        );
    }
}
