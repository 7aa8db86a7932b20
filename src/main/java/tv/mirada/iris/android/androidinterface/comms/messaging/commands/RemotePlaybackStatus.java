package tv.mirada.iris.android.androidinterface.comms.messaging.commands;

/**
 * The playback status that a remote command carries (the "status" value of its parameters).
 * Nothing reads its content yet.
 */
class RemotePlaybackStatus {

  @Override public String toString() {
    return "RemotePlaybackStatus{}";
  }
}
