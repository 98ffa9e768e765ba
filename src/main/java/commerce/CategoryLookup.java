package commerce;

/** Finds a Category by its code. */
public final class CategoryLookup {
    /** The category whose code equals name, or null for none (and for null). */
    public static Category findByName(String name) {
        for (Category category : Category.values()) {
            if (category.code.equals(name)) {
                return category;
            }
        }
        return null;
    }
}
