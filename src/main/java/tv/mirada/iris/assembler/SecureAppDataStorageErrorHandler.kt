/*
 * Forwards each throwable it receives to Firebase's exception logging and does nothing more.
 */
package tv.mirada.iris.assembler

import tv.mirada.iris.android.shared.firebase.FirebaseManager

internal object SecureAppDataStorageErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        FirebaseManager.getInstance().logException(e)
    }

}
