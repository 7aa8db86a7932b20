package unnamed

/**
 * Passes a Boolean result on to [callback]; [flag] tells which request (overlay or info) it
 * answers. A null result counts as false.
 */
class BooleanResultCallback(private val callback: BooleanCallback, private val flag: Int) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        callback.onResult(result == true)
    }
}
