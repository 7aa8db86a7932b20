/*
 * Shows expanded cast controls for a RemoteMediaClient.Callback. CastClientListener keeps one.
 */
package tv.mirada.iris.android.cast;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public interface ExpandedControlLauncher {
	void showExpandedControl(RemoteMediaClient.Callback callback);
}
