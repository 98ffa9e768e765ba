/*
 * Supplies one shared ColorResolver, built once at class load with every field null except value
 * "0" and resolved false.
 */
package app.config;

public abstract class DialogDefaults {
    public static final ColorResolver DEFAULTS;

    static {
        ColorResolver colorResolver = new ColorResolver();
        colorResolver.source = null;
        colorResolver.target = null;
        colorResolver.label = null;
        colorResolver.hint = null;
        colorResolver.value = "0";
        colorResolver.extra = null;
        colorResolver.tag = null;
        colorResolver.resolved = false;
        DEFAULTS = colorResolver;
    }
}
