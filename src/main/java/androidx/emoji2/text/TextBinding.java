package androidx.emoji2.text;

/**
 * The names some callers give to x_2's fields: activity and owner are x_2.a (the activity), and
 * lazyUpdateManager is the update controller's x_2.d.
 */
public class TextBinding {
    public Object activity;
    public Object owner;
    public Object lazyUpdateManager;
}
