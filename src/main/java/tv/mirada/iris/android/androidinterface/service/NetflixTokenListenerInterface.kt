package tv.mirada.iris.android.androidinterface.service

interface NetflixTokenListenerInterface {
    /**
     * Implementers drop any data tied to the revoked token.
     */
    fun onTokenRevoked(token: String)
}
