/*
 * Registry of the built-in share-card styles, with lookups over it. It gives the default letter
 * style per review kind, filters out the other kind's letter style, and finds a style by id with a
 * fallback to the default. STYLES holds seven styles: two free letter styles without an
 * entitlement code, and five premium ones that carry an entitlement code and an artwork drawable.
 */
package app.review;

import app.chunking.ListUtils;
import androidx.activity.e_2;
import com.yixu.chenhua.R;
import app.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class ShareCardStyles {
    /**
     * Order here is the order of tiles after the default in the grid; ids must be unique, since
     * all lookups match on styleId.
     */
    public static final List STYLES;
    static {
        STYLES = ListUtils.listOf(new ReviewShareCardStyle("morning_letter", "share_card_style.morning_letter", "晨笺", "清晨声场沿卡边舒展，清透而安静", false, null, -1444878, -520, -11975877, -8550528, -5212357, -461848, -9465975, ThemeStyle.MORNING_BREEZE, 0), new ReviewShareCardStyle("dream_letter", "share_card_style.dream_letter", "月笺", "月光沿轨道停在卡沿，轻盈而安静", false, null, -1580552, -197889, -11713949, -7503198, -8885324, -796266, -7420440, ThemeStyle.DREAM_ORBIT, 0), new ReviewShareCardStyle("moon_lavender", "share_card_style.moon_lavender", "暮紫纤光", "梅紫边界与一线暖光托住夜间短句", true, "share_card_style.moon_lavender", -724743, -218104321, -13227199, -8819579, -9417076, -2634777, -1515023, ThemeStyle.DREAM_ORBIT, R.drawable.commerce_art_share_plum_filament), new ReviewShareCardStyle("paper_poem", "share_card_style.paper_poem", "杏笺留白", "柔杏纸光与克制留白，适合晨话长图", true, "share_card_style.paper_poem", -725018, -150995465, -13160149, -8358811, -7644347, -1714238, -1252656, ThemeStyle.PAPER, R.drawable.commerce_art_share_apricot_blank), new ReviewShareCardStyle("tea_ink_space", "share_card_style.tea_ink_space", "茶墨留白", "茶苔与烟琥珀围合出安静的文字空间", true, "share_card_style.tea_ink_space", -1579566, -185076759, -13619416, -9277342, -8953538, -4737638, -10788789, ThemeStyle.PAPER, R.drawable.commerce_art_share_tea_ink), new ReviewShareCardStyle("mist_blue_silver", "share_card_style.mist_blue_silver", "雾蓝银丝", "暖雾蓝灰与银丝构成克制、清醒的版面", true, "share_card_style.mist_blue_silver", -1512213, -168101646, -13549495, -9471104, -7640488, -2831943, -8810342, ThemeStyle.MORNING_BREEZE, R.drawable.commerce_art_share_mist_silver), new ReviewShareCardStyle("amber_page", "share_card_style.amber_page", "琥珀书页", "琥珀暖光与瓷白留出一页从容的叙述", true, "share_card_style.amber_page", -858674, -134219283, -12767193, -8098212, -6663623, -1461642, -4427694, ThemeStyle.PAPER, R.drawable.commerce_art_share_amber_page));
    }
    /**
     * MORNING maps to "morning_letter" and DREAM to "dream_letter", then a linear search of STYLES
     * returns the first match. Both ids exist in STYLES, so the NoSuchElementException below is
     * only reached if one is removed.
     */
    public static ReviewShareCardStyle defaultStyle(ReviewKind kind) {
        kind.getClass();
        int ordinal = kind.ordinal();
        String styleId;
        if (ordinal != 0) {
            // Only two constants exist, so the no-branch-matched path is not reached.
            if (ordinal != 1) {
                e_2.throwNoWhenBranchMatched();
                return null;
            }
            styleId = "dream_letter";
        } else {
            styleId = "morning_letter";
        }
        Iterator it = STYLES.iterator();
        Object first = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (StringUtils.equal(((ReviewShareCardStyle) next).styleId, styleId)) {
                first = next;
                break;
            }
        }
        ReviewShareCardStyle reviewShareCardStyle = (ReviewShareCardStyle) first;
        if (reviewShareCardStyle != null) {
            return reviewShareCardStyle;
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
    /**
     * Returns a new list in the original order. For example, DREAM applied to STYLES yields six
     * styles, all but "morning_letter". A null kind or list throws at the checks below.
     */
    public static ArrayList filterOtherModeStyles(ReviewKind kind, List styles) {
        kind.getClass();
        styles.getClass();
        int ordinal = kind.ordinal();
        // The default letter style of the other mode is left out
        String otherModeStyleId;
        if (ordinal != 0) {
            if (ordinal != 1) {
                e_2.throwNoWhenBranchMatched();
                return null;
            }
            otherModeStyleId = "morning_letter";
        } else {
            otherModeStyleId = "dream_letter";
        }
        ArrayList arrayList = new ArrayList();
        for (Object next : styles) {
            if (!StringUtils.equal(((ReviewShareCardStyle) next).styleId, otherModeStyleId)) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }
    /**
     * Searches only among the styles the kind may use, so an unknown id or the other kind's letter
     * id falls back to the kind's default. For example, (MORNING, "dream_letter") returns the
     * morning letter, while (DREAM, "amber_page") returns amber_page.
     */
    public static ReviewShareCardStyle findStyle(ReviewKind kind, String styleId) {
        kind.getClass();
        Object obj;
        List other = filterOtherModeStyles(kind, STYLES);
        int size = other.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                obj = null;
                break;
            }
            obj = other.get(i);
            i++;
            if (StringUtils.equal(((ReviewShareCardStyle) obj).styleId, styleId)) {
                break;
            }
        }
        ReviewShareCardStyle reviewShareCardStyle = (ReviewShareCardStyle) obj;
        if (reviewShareCardStyle == null) {
            return defaultStyle(kind);
        }
        return reviewShareCardStyle;
    }
}
