/*
 * Builds the list of right items for a CommerceAccountSnapshot and groups it by category.
 * buildItems takes product and subscription entries from EntitlementMapper and filters and maps
 * each stream lazily. It then joins the two streams with products first, removes duplicates by key
 * and sorts the result. groupByCategory buckets that sorted list by category and then orders the
 * buckets.
 */
package commerce;

import app.chunking.SetUtils;
import app.chunking.ListUtils;
import app.chunking.LineSequence;
import app.sort.CompositeComparator;
import account.preferences.MappingFunction;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import app.review.WorkTask;
import kotlin.sequences.SequencesKt;
import kotlin.sequences.FlatteningSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.TransformingSequence;
import kotlin.sequences.FilteringSequence;
import app.dream.support.PayHelper;
import java.util.Comparator;

public final class CommerceRightsBuilder {
    /**
     * Shared instance; buildItems passes it as this into the WorkTask checks.
     */
    public static final CommerceRightsBuilder INSTANCE = new CommerceRightsBuilder();
    public static final Set voiceIds = SetUtils.setOf(new String[]{"voice.morning.mimo_default_zh", "voice.morning.mimo_2", "voice.morning.voice_1778827134", "voice.morning.cosyvoice_longyuan", "voice.morning.cosyvoice_longanyun", "voice.morning.soft_glow", "voice.dream.dream_murmur", "voice.dream.dream_warm", "voice.dream.dream_deep", "voice.dream.night_harbor", "voice.shared.green_mist", "voice.shared.warm_haze", "voice.shared.clear_stream"});
    public static final Set shareCardStyleIds = SetUtils.setOf(new String[]{"share_card_style.morning_letter", "share_card_style.dream_letter", "share_card_style.paper_poem", "share_card_style.moon_lavender", "share_card_style.tea_ink_space", "share_card_style.mist_blue_silver", "share_card_style.amber_page"});
    public static final Set bgmIds = SetUtils.setOf(new String[]{"bgm.across_morning_floor", "bgm.sunday_floorboards", "bgm.morning_light", "bgm.window_first_light", "bgm.rain_returns_quiet", "bgm.afternoon_slow_current", "bgm.celadon_breeze", "bgm.dusk_gold_echo"});
    public static final Set themeIds = SetUtils.setOf(new String[]{"theme.morning_default", "theme.night_calm", "theme.rainy_slow_wake", "theme.weekend_gentle_start", "theme.plum_afterglow", "theme.tea_mist_morning", "theme.amber_quiet_night"});

    public final List groupByCategory(CommerceAccountSnapshot commerceAccountSnapshot) {
        // Items arrive already sorted by buildItems, and each bucket keeps that order.
        List items = buildItems(commerceAccountSnapshot);
        // LinkedHashMap keeps categories in first-seen order until the final sort; for example
        // items A(X), B(Y), C(X) give X:[A, C] then Y:[B].
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (Object obj : items) {
            // Every item must be a RightUi; any other element throws ClassCastException here.
            Category category = ((RightUi) obj).category;
            List list = (List) linkedHashMap.get(category);
            if (list == null) {
                list = new ArrayList();
                linkedHashMap.put(category, list);
            }
            list.add(obj);
        }
        ArrayList arrayList = new ArrayList(linkedHashMap.size());
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            arrayList.add(new CommerceRightsCategoryUi((Category) entry.getKey(), (List) entry.getValue()));
        }
        // Bucket order comes from PurchaseRecordComparator kind 2, not from the order of the
        // items.
        return ListUtils.sortedWith(arrayList, new PurchaseRecordComparator(2));
    }

    public final List buildItems(CommerceAccountSnapshot commerceAccountSnapshot) {
        Set baselineTiers = EntitlementMapper.BASELINE_TIERS;
        List products = EntitlementMapper.buildProducts(commerceAccountSnapshot);
        LineSequence productSequence = new LineSequence(1, products);
        WorkTask productRightCheck = new WorkTask(1, this, CommerceRightsBuilder.class, "isAccountRight", "isAccountRight(Lcn/alravio/chenhua/commerce/CommerceAccessUi;)Z", 15);
        // With true, FilteringSequence keeps only the products for which productRightCheck returns
        // true.
        FilteringSequence accountProducts = new FilteringSequence(productSequence, true, productRightCheck);
        MappingFunction productCheck = new MappingFunction(2);
        // With false, this second filter drops every product for which productCheck returns true.
        FilteringSequence filteredProducts = new FilteringSequence(accountProducts, false, productCheck);
        MappingFunction productTransform = new MappingFunction(3);
        // Maps each product that survived both filters through MappingFunction kind 3.
        TransformingSequence productRights = new TransformingSequence(filteredProducts, productTransform);
        List subscriptions = EntitlementMapper.buildSubscriptions(commerceAccountSnapshot);
        LineSequence subscriptionSequence = new LineSequence(1, subscriptions);
        WorkTask subscriptionRightCheck = new WorkTask(1, this, CommerceRightsBuilder.class, "isAccountRight", "isAccountRight(Lcn/alravio/chenhua/commerce/CommerceAccessUi;)Z", 14);
        // Subscriptions pass only subscriptionRightCheck, with no second filter, before being
        // mapped through kind 4.
        FilteringSequence accountSubscriptions = new FilteringSequence(subscriptionSequence, true, subscriptionRightCheck);
        MappingFunction subscriptionTransform = new MappingFunction(4);
        // Products come first in this array, so when a product and a subscription share a key,
        // distinctBy keeps the product's entry.
        Sequence[] sources = {productRights, new TransformingSequence(accountSubscriptions, subscriptionTransform)};
        LineSequence sourceSequence = new LineSequence(0, sources);
        MappingFunction iteratorOf = new MappingFunction(22);
        FlatteningSequence allRights = new FlatteningSequence(sourceSequence, new MappingFunction(23), iteratorOf);
        MappingFunction rightKey = new MappingFunction(5);
        // distinctBy keeps the first element for each key produced by MappingFunction kind 5 and
        // drops later duplicates.
        Sequence keyedRights = SequencesKt.distinctBy(allRights, rightKey);
        Comparator compositeComparator = PayHelper.allOf(new MappingFunction(6), new MappingFunction(7));
        // The snapshot lists were built eagerly above, but the filters and mappings run only when
        // toList pulls the sequence. The comparator passed to sortedWith comes from
        // PayHelper.allOf over kinds 6 and 7.
        return SequencesKt.toList(SequencesKt.sortedWith(keyedRights, compositeComparator));
    }
}
