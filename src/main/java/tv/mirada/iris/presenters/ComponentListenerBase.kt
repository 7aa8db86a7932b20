package tv.mirada.iris.presenters

/**
 * A ComponentListener that ignores every event; holders override the ones they handle.
 */
interface ComponentListenerBase : ComponentListener {

    override fun onComponentSelected(componentId: String) {}

    override fun onComponentUpdated(componentId: String) {}

    override fun onComponentRemoved(id: String) {}

    override fun updateComponent(componentId: String) {}
}
