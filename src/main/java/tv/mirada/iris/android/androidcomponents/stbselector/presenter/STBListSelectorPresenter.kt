package tv.mirada.iris.android.androidcomponents.stbselector.presenter

import tv.mirada.iris.android.androidinterface.model.STB
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository

/**
 * Lists the account's boxes (set-top boxes and recorders, as the device service holds them) for a
 * box selector, with the box in use, and hands them to its [delegate].
 */
class STBListSelectorPresenter(private val delegate: STBSelectorPresenterDelegate) {

    /** With no box in use, loadDevices makes the first one the box in use. */
    @JvmField
    var autoSelect = false

    /** loadStbList lists the recorders only. */
    @JvmField
    var showOnlyPvr = false

    /** initialize loads the list only when enabled. */
    @JvmField
    var enabled = false

    private val repository: DeviceRepository?
        get() = AndroidIrisInterface.deviceRepository as? DeviceRepository

    private fun boxes(onlyPvr: Boolean): List<STB> {
        val pvrs = repository?.getPvrs()?.pvrList.orEmpty().filterNotNull()
        if (onlyPvr) return pvrs
        return (repository?.getDevices()?.devices.orEmpty().filterIsInstance<STB>() + pvrs).distinct()
    }

    private fun active(): STB? = repository?.getActivePvr() ?: repository?.getStb()

    fun loadDevices() {
        val devices = boxes(false)
        var selected = active()
        if (selected == null && autoSelect) {
            selected = devices.firstOrNull()?.also { repository?.updateStb(it) }
        }
        delegate.onDevicesLoaded(devices, selected)
    }

    fun loadStbList() {
        delegate.onStbListLoaded(boxes(showOnlyPvr), active())
    }

    fun initialize() {
        if (enabled) loadStbList()
    }

    /**
     * What a box selector is told; each form takes the list it shows.
     */
    interface STBSelectorPresenterDelegate {
        fun onDevicesLoaded(devices: List<*>, selectedStb: STB?) {}

        fun onStbListLoaded(stbs: List<@JvmSuppressWildcards STB>, activeStb: STB?) {}
    }
}
