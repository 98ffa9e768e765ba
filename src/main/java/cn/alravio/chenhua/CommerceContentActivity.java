/*
 * Lists the account's rights by category: each load groups the snapshot with CommerceRightsBuilder
 * and turns each group into a row with the category's title and the number of its items. A tap on
 * a row runs DispatchAction 13 with that row's group. With no groups, a single block takes the
 * rows' place, and its action is DispatchTask 10. The list is rebuilt on every return to the
 * screen.
 */
package cn.alravio.chenhua;

import android.view.View;

import app.briefing.DispatchAction;
import app.review.DispatchTask;

import com.yixu.chenhua.R;

import commerce.Category;
import commerce.CommerceRightsBuilder;
import commerce.CommerceRightsCategoryUi;
import commerce.CommerceSuccess;

import java.util.List;

/**
 * Owned content: one row per category of the account's rights; a row opens that category.
 * Without rights it offers the catalog.
 */
public final class CommerceContentActivity extends CommerceBaseActivity {
    public static final int DEFAULT_STATE = 0;

    @Override
    public final int getTitleRes() {
        return R.string.commerce_content_title;
    }

    @Override
    public final boolean shouldReloadOnResume() {
        return true;
    }

    @Override
    public final void onLoadContent(CommerceSuccess success) {
        List<CommerceRightsCategoryUi> groups = CommerceRightsBuilder.INSTANCE.groupByCategory(success.snapshot);
        // An empty grouping means no row will be added, so the empty block is shown and the method
        // returns before the loop.
        if (groups.isEmpty()) {
            getContentLayout().addView(getUiBuilder().createSectionBlock(getString(R.string.commerce_catalog_empty_title),
                    getString(R.string.commerce_catalog_empty_detail), getString(R.string.commerce_catalog_section),
                    new DispatchTask(10, this)));
            return;
        }
        int index = 0;
        for (CommerceRightsCategoryUi group : groups) {
            // The last argument is 0 for the first row and 6 for each row after it, so only rows
            // below another row get that spacing.
            View row = getUiBuilder().createIconRow(R.drawable.ic_commerce_shield_check_24, getString(titleOf(group.category)),
                    String.valueOf(group.items.size()), getColor(android.R.color.darker_gray), index++ == 0 ? 0 : 6);
            // A separate action is built for each row, so each listener opens its own group.
            DispatchAction open = new DispatchAction(this, 13, group);
            row.setOnClickListener(v -> open.invoke());
            getContentLayout().addView(row);
        }
    }

    /** The title of a category, in the enum's order. */
    public static int titleOf(Category category) {
        // category must not be null, since a switch on a null enum throws NullPointerException;
        // OTHER_CONTENT has no case of its own and takes the default title.
        switch (category) {
            case VOICE:
                return R.string.commerce_rights_voice_title;
            case SHARE_CARD:
                return R.string.commerce_rights_share_card_title;
            case MUSIC:
                return R.string.commerce_rights_bgm_title;
            case THEME:
                return R.string.commerce_rights_theme_title;
            case SERVICE_CAPABILITY:
                return R.string.commerce_rights_service_title;
            default:
                return R.string.commerce_rights_other_title;
        }
    }
}
