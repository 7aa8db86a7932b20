package tv.mirada.iris.android.shared.brireria.wrapper

/**
 * A navigation from one section of the app to another, as MetrixServiceWrapper.buildTransitionInfo
 * fills it and trackTransition sends it.
 */
class TransitionInfo {
    var srcSection: String = ""
    var srcSubsection: String = ""
    var srcFlag: Boolean = false
    var srcId: String = ""
    var tgSection: String = ""
    var tgSubsection: String = ""
    var tgFlag: Boolean = false
    var tgId: String = ""
    var trigger: String = ""
    var triggerArgs: String = ""
}
