/*
 * Immutable bucket that pairs one Category with its list of items, as built by
 * CommerceRightsBuilder.groupByCategory.
 */
package commerce;

import java.util.List;
import app.text.StringUtils;

public final class CommerceRightsCategoryUi {
    public final Category category;
    public final List items;

    public CommerceRightsCategoryUi(Category category, List items) {
        // Both arguments are null-checked here, so equals and hashCode can dereference both
        // fields.
        category.getClass();
        items.getClass();
        this.category = category;
        this.items = items;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommerceRightsCategoryUi)) {
            return false;
        }
        CommerceRightsCategoryUi commerceRightsCategoryUi = (CommerceRightsCategoryUi) obj;
        // category is compared by reference; items fall back to StringUtils.areEqual.
        if (this.category != commerceRightsCategoryUi.category) {
            return false;
        }
        return StringUtils.areEqual(this.items, commerceRightsCategoryUi.items);
    }

    public final int hashCode() {
        return this.items.hashCode() + (this.category.hashCode() * 31);
    }

    public final String toString() {
        return "CommerceRightsCategoryUi(category=" + this.category + ", items=" + this.items + ")";
    }
}
