package app.config;

/** The record DialogDefaults.DEFAULTS holds: its fields, with the value kept as text. */
public final class ColorResolver {
    public String source;
    public String target;
    public String label;
    public String hint;
    public String value;
    public String extra;
    public String tag;
    public boolean resolved;
}
