/*
 * Adds a sort mode to the matrix presenter. In the LAUNCHER state selections behave as in the base
 * class, while in the two sorting states each selection switches sortState between
 * SORTING_SELECTING and SORTING_MOVING.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.service.BackgroundTasksService
import tv.mirada.iris.domain.GetElementsComponentUseCase
import tv.mirada.iris.domain.ResolveCoverProductImageUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.parental.ParentalControl

/**
 * Built like the extra-nodes presenter, with false as launchOverlaySearch, but against the plain
 * matrix view contract.
 */
class ElementsMatrixSortPresenter protected constructor(
    view: ElementsMatrixContract.View,
    listener: ComponentListener,
    executor: BackgroundTasksService,
    componentUseCase: GetElementsComponentUseCase,
    selectDeliveryToBeShownUseCase: SelectDeliveryToBeShownUseCase,
    resolveCoverProductImageUseCase: ResolveCoverProductImageUseCase,
    parentalControl: ParentalControl,
    primaryListenerRegistration: SingleServiceListenerRegistrationUseCase,
    secondaryListenerRegistration: SingleServiceListenerRegistrationUseCase,
    selectActionPresenter: SelectActionPresenter,
    connectionSettings: PlatformConnectionSettings,
    componentRefreshUseCase: ElementsRefreshSchedulerImpl,
) : ElementsMatrixPresenter(
    view,
    listener,
    executor,
    componentUseCase,
    selectDeliveryToBeShownUseCase,
    resolveCoverProductImageUseCase,
    parentalControl,
    primaryListenerRegistration,
    secondaryListenerRegistration,
    selectActionPresenter,
    connectionSettings,
    componentRefreshUseCase,
    false
), ElementsMatrixSortContract.Presenter {
    /**
     * Must be assigned before the first selectNode, because reading an unset lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var sortState: MatrixSortStates

    override fun selectNode(index: Int, action: ElementsSelectAction, isOpenInFocus: Boolean) {
        // LAUNCHER keeps the state and passes isOpenInFocus through unchanged. A selection in
        // SORTING_SELECTING moves to SORTING_MOVING, and the next selection moves it back.
        when (sortState) {
            MatrixSortStates.LAUNCHER -> super.selectNode(index, action, isOpenInFocus)
            MatrixSortStates.SORTING_SELECTING -> {
                sortState = MatrixSortStates.SORTING_MOVING
                throw NullPointerException()
            }
            MatrixSortStates.SORTING_MOVING -> {
                sortState = MatrixSortStates.SORTING_SELECTING
                executor.execute(Runnable {  })
                throw NullPointerException()
            }
        }
    }

    /**
     * LAUNCHER is ordinary use; the two sorting states alternate on each selection.
     */
    enum class MatrixSortStates {
        LAUNCHER, SORTING_SELECTING, SORTING_MOVING
    }
}
