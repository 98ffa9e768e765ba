/*
 * Shows the rights of a single category. categoryHolder yields the category through DispatchTask
 * 11; that value sets the title during onCreate and filters each load. On load, the snapshot is
 * grouped by CommerceRightsBuilder, groups of other categories are skipped, and each right of the
 * match becomes a row with its title and description whose tap runs DispatchAction 14 with that
 * right. When no row is added, a block without an action is shown instead.
 */
package cn.alravio.chenhua;

import android.view.View;

import app.briefing.DispatchAction;
import app.review.DispatchTask;
import app.tuple.LazyValue;

import com.yixu.chenhua.R;

import commerce.Category;
import commerce.CommerceRightsBuilder;
import commerce.CommerceRightsCategoryUi;
import commerce.CommerceSuccess;
import commerce.RightUi;

/**
 * The rights of one category (extra "commerce_rights_category"); a right opens its detail, or the
 * product page for a Plus right.
 */
public final class CommerceEntitlementCategoryActivity extends CommerceBaseActivity {
    public static final int DEFAULT_STATE = 0;

    /** The category from the intent, OTHER_CONTENT when missing or unknown. */
    public final LazyValue categoryHolder = new LazyValue(new DispatchTask(11, this));

    @Override
    public final int getTitleRes() {
        return CommerceContentActivity.titleOf((Category) categoryHolder.getValue());
    }

    @Override
    public final boolean shouldReloadOnResume() {
        return true;
    }

    @Override
    public final void onLoadContent(CommerceSuccess success) {
        // Read through the same holder as the title, so the filter matches the category named in
        // the title bar.
        Category category = (Category) categoryHolder.getValue();
        // Counts the rows across all matching groups; it sets the spacing of each row and decides
        // afterwards whether the empty block is needed.
        int index = 0;
        for (Object entry : CommerceRightsBuilder.INSTANCE.groupByCategory(success.snapshot)) {
            CommerceRightsCategoryUi group = (CommerceRightsCategoryUi) entry;
            if (group.category != category) {
                continue;
            }
            for (Object item : group.items) {
                RightUi right = (RightUi) item;
                View row = getUiBuilder().createIconRow(R.drawable.ic_commerce_shield_check_24, right.access.title,
                        right.access.description, getColor(android.R.color.darker_gray), index++ == 0 ? 0 : 6);
                DispatchAction open = new DispatchAction(this, 14, right);
                row.setOnClickListener(v -> open.invoke());
                getContentLayout().addView(row);
            }
        }
        // Zero means either no group matched the category or the matching group had no items.
        if (index == 0) {
            getContentLayout().addView(getUiBuilder().createSectionBlock(getString(R.string.commerce_rights_category_empty),
                    getString(R.string.commerce_catalog_empty_detail), null, null));
        }
    }
}
