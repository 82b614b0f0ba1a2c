package app.notify;

import android.app.Notification;

import androidx.annotation.RestrictTo;

/**
 * Provides access to a Notification.Builder.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface NotificationBuilderProvider {

    /**
     * Returns the notification builder.
     *
     * @return The notification builder.
     */
    Notification.Builder getNotificationBuilder();

}
