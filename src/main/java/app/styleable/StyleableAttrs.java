/*
 * Holds a fixed array of twelve int IDs, kept in ascending order.
 */
package app.styleable;

public abstract class StyleableAttrs {

    public static final int[] ATTRS = {16842948, 16842987, 16842993, 2130903507, 2130903508, 2130903509, 2130903510,
            2130903511, 2130903662, 2130903967, 2130904024, 2130904035};
}
