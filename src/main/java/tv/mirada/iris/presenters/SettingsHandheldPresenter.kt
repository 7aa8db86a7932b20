/*
 * Decides from the stored subscriber whether a PIN change must first check the current PIN. It
 * then hands the view a callback that validates the entry and, while the entry is wrong, asks
 * again with the same callback. The PIN-to-add-profiles update is a suspend call, and
 * savePinToAddProfiles launches it on a main-thread scope for callers outside a coroutine.
 */
package tv.mirada.iris.presenters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.mirada.iris.domain.ValidateSubscriberPinUseCase
import tv.mirada.iris.domain.profile.ActiveProfileUseCase
import tv.mirada.iris.domain.user.GetSubscriberUseCase
import tv.mirada.iris.domain.user.UpdateSubscriberUseCase

/**
 * Settings screen: changing the household PIN (the current PIN is asked first when one is set)
 * and whether a PIN is asked to add profiles.
 */
class SettingsHandheldPresenter(
    val view: SettingsHandheldFragmentContract.View,
    val getSubscriberUseCase: GetSubscriberUseCase,
    val validateSubscriberPinUseCase: ValidateSubscriberPinUseCase,
    private val updateSubscriberUseCase: UpdateSubscriberUseCase,
    private val activeProfileUseCase: ActiveProfileUseCase
) : SettingsHandheldFragmentContract.Presenter {

    /**
     * Work launched here resumes on the main thread, so the view calls made after a suspend update
     * run there.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /** Starts the household PIN change. */
    fun start() {
        // A null subscriber, a null subscriber record or a null PIN counts as no PIN set, so the
        // user goes straight to creating one.
        if (getSubscriberUseCase.subscriber?.subscriber?.pin.isNullOrEmpty()) {
            view.createSubscriberPin()
        } else {
            view.showSubscriberPinPopup(::checkCurrentPin)
        }
    }

    private suspend fun checkCurrentPin(pin: String) {
        if (validateSubscriberPinUseCase.isPinValid(pin)) {
            view.createSubscriberPin()
        } else {
            // Passes itself back, so each wrong entry prompts and validates again; no limit on
            // attempts is kept here.
            view.showSubscriberPinError(::checkCurrentPin)
        }
    }

    suspend fun updateSubscriberPin(pin: String) {
        if (updateSubscriberUseCase.updateSubscriberPin(pin)) {
            view.showFailure()
        } else {
            view.showLoading()
        }
    }

    suspend fun updatePinToAddProfiles(checked: Boolean) {
        if (!updateSubscriberUseCase.updatePinToAddProfiles(checked)) {
            view.showLoading()
        }
    }

    fun savePinToAddProfiles(checked: Boolean) {
        scope.launch { updatePinToAddProfiles(checked) }
    }
}
