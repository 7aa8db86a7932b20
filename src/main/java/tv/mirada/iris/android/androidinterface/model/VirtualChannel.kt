package tv.mirada.iris.android.androidinterface.model

/**
 * A channel made of banner cells, stored by VirtualChannelsDataSerializer.
 */
data class VirtualChannel(
        val id: String,
        val serviceId: String,
        val cells: List<ElementsCell>
)
