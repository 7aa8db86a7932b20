package unnamed

/**
 * Receives a yes/no answer (for example whether an overlay or info content could be shown).
 */
fun interface BooleanCallback {

    fun onResult(result: Boolean)
}
