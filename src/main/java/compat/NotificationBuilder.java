/*
 * Fields and setters collect the values, and build() hands them all at once to a platform
 * Notification.Builder for channelId; that constructor needs Android 8 or later. The notification
 * field only holds the icon and the time, and build() returns a new Notification rather than this
 * field. The setters return the builder, so they can be chained.
 */
package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * A small notification builder with public fields: the icon and time go to {@link #notification},
 * the flags set with {@link #setFlag} are applied by {@link #build()}.
 */
public final class NotificationBuilder {

    public final Notification notification = new Notification();
    public PendingIntent contentIntent;
    public int priority;
    public String category;

    private final Context context;
    private final String channelId;
    private CharSequence contentTitle;
    private CharSequence contentText;
    private int flags;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public NotificationBuilder setFlag(int flag, boolean on) {
        // Example: setFlag(2, true) and then setFlag(8, true) give 10; a following setFlag(2,
        // false) gives 8.
        flags = on ? flags | flag : flags & ~flag;
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        contentTitle = title;
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        contentText = text;
        return this;
    }

    public Notification build() {
        Notification built = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setWhen(notification.when)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .setCategory(category)
                .build();
        // The flags are ORed in after build(), so they are added to whatever the platform builder
        // set and can never clear one of those.
        built.flags |= flags;
        return built;
    }
}
