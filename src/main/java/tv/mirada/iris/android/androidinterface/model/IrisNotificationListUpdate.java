package tv.mirada.iris.android.androidinterface.model;

/**
 * Change of the notification list announced through unified polling.
 */
public class IrisNotificationListUpdate {
}
