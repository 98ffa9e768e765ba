/*
 * Gathers a notification's parts in mutable public fields and turns them into a platform
 * Notification in build(). The embedded notification object carries only the icon, the timestamp
 * set at construction and the flags set through setFlag; build() reads those three and copies the
 * flags onto its result. Callers fill the fields first and then call build(), which makes a fresh
 * Notification on each call.
 */
package app.tasks;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

/**
 * Collects a notification's parts in public fields (title, text, icon through notification.icon,
 * color, actions, intents, category, priority, flags) and builds it on its channel.
 */
public final class NotificationBuilder {
    public final Context context;
    public final String channelId;
    /**
     * build() reads only icon, when and flags from this object; its other fields have no effect.
     */
    public final Notification notification = new Notification();
    /**
     * A raw list: build() silently skips any element that is not a Notification.Action.
     */
    public final ArrayList actions = new ArrayList();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int color;
    public PendingIntent contentIntent;
    public PendingIntent fullScreenIntent;
    public String category;
    public int priority;
    public boolean silent;
    public boolean autoCancel;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        // The shown time is when the builder was made, not when build() runs.
        this.notification.when = System.currentTimeMillis();
    }

    /** Cuts text to at most 5120 characters, as notifications keep no more. */
    public static CharSequence limitLength(CharSequence text) {
        if (text != null && text.length() > 5120) {
            // For example, 6000 characters come back as the first 5120; null and shorter text are
            // returned unchanged.
            return text.subSequence(0, 5120);
        }
        return text;
    }

    public final void setFlag(int flag, boolean on) {
        if (on) {
            // Other bits are untouched, so setting a flag and then clearing it restores the flags
            // to what they were.
            notification.flags |= flag;
        } else {
            notification.flags &= ~flag;
        }
    }

    public final Notification build() {
        // Before API 26 there are no channels, so channelId is not used.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setSmallIcon(notification.icon)
                .setWhen(notification.when)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setColor(color)
                .setContentIntent(contentIntent)
                .setCategory(category)
                .setPriority(priority)
                .setAutoCancel(autoCancel);
        if (fullScreenIntent != null) {
            // The true argument marks the full-screen intent as high priority.
            builder.setFullScreenIntent(fullScreenIntent, true);
        }
        if (silent) {
            // A silent notification alerts only once and carries no sound and no vibration.
            builder.setOnlyAlertOnce(true).setSound(null).setVibrate(null);
        }
        for (Object action : actions) {
            if (action instanceof Notification.Action) {
                builder.addAction((Notification.Action) action);
            }
        }
        Notification built = builder.build();
        // OR merges the flags: bits the builder set itself, such as auto-cancel, are kept, and
        // setFlag bits are added; setFlag(flag, false) cannot clear a bit the builder set.
        built.flags |= notification.flags;
        return built;
    }
}
