package app.playback;

/** Attribute resource ids. */
public abstract class ThemeAttrs {
    /**
     * Public and mutable, so writing an element changes it for every reader.
     */
    public static final int[] attrIds = {2130903937, 2130903938};
}
