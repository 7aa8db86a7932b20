/*
 * Contract for being told that a cast application connected, with its CastSession, or disconnected
 * for one of three DisconnecCause reasons.
 */
package tv.mirada.iris.android.cast;

import com.google.android.gms.cast.framework.CastSession;

interface CastConnectivityListener {

  enum DisconnecCause {
    SESSION_START_FAILED,
    SESSION_RESUME_FAILED,
    SESSION_ENDED;
  }

  void onApplicationConnected(CastSession castSession);

  void onApplicationDisconnected(DisconnecCause cause);
}
