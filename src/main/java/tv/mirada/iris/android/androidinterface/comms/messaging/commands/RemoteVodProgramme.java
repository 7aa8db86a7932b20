package tv.mirada.iris.android.androidinterface.comms.messaging.commands;

/**
 * The VOD programme that a remote command names (the "vod" value of its parameters). Nothing reads
 * its content yet.
 */
class RemoteVodProgramme {

  @Override public String toString() {
    return "RemoteVodProgramme{}";
  }
}
