package unnamed

import java.io.DataInputStream
import java.io.IOException

import tv.mirada.iris.android.androidinterface.model.URLImageLocator

/**
 * Item reader for SerializerUtils.readList. Reader 0 reads one URLImageLocator; a read that fails
 * adds its IOException to [errors] and gives null, so the caller can rethrow the first one.
 */
class ErrorCollector(
    private val errors: MutableList<IOException>,
    private val index: Int
) : (DataInputStream) -> URLImageLocator? {

    override fun invoke(stream: DataInputStream): URLImageLocator? = when (index) {
        0 -> try {
            URLImageLocator.read(stream)
        } catch (e: IOException) {
            errors.add(e)
            null
        }
        else -> throw IllegalArgumentException("Unknown reader $index")
    }
}
