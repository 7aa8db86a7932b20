package unnamed

import java.io.DataInputStream

import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * A one-argument callback chosen by [index]:
 * 0, the result of a playback resume: takes the Boolean result and does nothing more;
 * 1, the item reader for SerializerUtils.readList that reads one Images.Size by name.
 */
class ResultCallback(private val index: Int) : (Any?) -> Any? {

    override fun invoke(argument: Any?): Any? = when (index) {
        0 -> Unit
        1 -> Images.Size.valueOf(SerializerUtils.readString(argument as DataInputStream))
        else -> throw IllegalArgumentException("Unknown callback $index")
    }
}
