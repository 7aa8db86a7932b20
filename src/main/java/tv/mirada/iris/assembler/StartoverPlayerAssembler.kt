package tv.mirada.iris.assembler

/**
 * Settings of start-over playback.
 */
object StartoverPlayerAssembler {

    /**
     * The offset a start-over request seeks to: the start of the event.
     */
    @JvmField
    var startOffset: Int = 0
}
