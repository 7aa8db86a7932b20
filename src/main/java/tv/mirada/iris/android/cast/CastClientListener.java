/*
 * RemoteMediaClient callback that overrides only onStatusUpdated and keeps the
 * ExpandedControlLauncher it was constructed with.
 */
package tv.mirada.iris.android.cast;

import loader.ClassInitializer;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastClientListener extends RemoteMediaClient.Callback {
  private final ExpandedControlLauncher launcher;

  static {
    ClassInitializer.onInitialize(CastClientListener.class);
  }

  public CastClientListener(ExpandedControlLauncher launcher) {
    this.launcher = launcher;
  }

  @Override
  public native void onStatusUpdated();
}
