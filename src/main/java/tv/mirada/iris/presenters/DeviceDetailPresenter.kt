/*
 * Runs device actions for a detail screen on the IO dispatcher and reports back to the view on the
 * main dispatcher. Unprovisioning closes the view when it succeeds. Deleting a reservation clears
 * the stored device's reserved flag and pushes the updated device to the view.
 */
package tv.mirada.iris.presenters

import androidx.lifecycle.LifecycleCoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.mirada.iris.android.androidinterface.model.DeviceModel
import tv.mirada.iris.domain.DeviceProvisionUseCase
import tv.mirada.iris.domain.PlaybackConcurrencyUseCase

class DeviceDetailPresenter(
    private val scope: LifecycleCoroutineScope,
    private val view: DeviceDetailContract.View,
    private val provisionUseCase: DeviceProvisionUseCase,
    private val playbackUseCase: PlaybackConcurrencyUseCase,
    private var device: DeviceModel
) : DeviceDetailContract.Presenter, CoroutineScope {
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main

    /**
     * Every launch here uses the lifecycle scope's context, so the work is cancelled along with
     * that lifecycle.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Only a success result closes the view. A failed result leaves the view open and reports
     * nothing.
     */
    fun unprovisionDevice(device: DeviceModel) {
        launch(ioDispatcher) {
            device.let {
                val result = provisionUseCase.provisionService.unprovisionDevice(it.deviceId)
                if (result.isSuccess()) {
                    withContext(mainDispatcher) {
                        view.close()
                    }
                }
            }
        }
    }

    fun deleteReservation(device: DeviceModel) {
        launch(ioDispatcher) {
            device.let {
                val service = playbackUseCase.playbackConcurrencyService
                // Failures are turned into an error result instead of being rethrown
                val response = try {
                    // The key comes from the parameter's hardwareId, while the stored device field
                    // is the one that gets updated.
                    service.dataSource.delete(it.hardwareId)
                } catch (e: Throwable) {
                    service.genericErrorResult(e)
                }
                if (response.isSuccess()) {
                    // The field is replaced before switching to the main thread, so the view
                    // receives the new value.
                    this@DeviceDetailPresenter.device = this@DeviceDetailPresenter.device.copy(isReserved = false)

                    withContext(mainDispatcher) {
                        view.onDeviceRefreshed(this@DeviceDetailPresenter.device)
                    }
                }
            }

        }
    }

}
