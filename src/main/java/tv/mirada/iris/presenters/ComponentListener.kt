package tv.mirada.iris.presenters

/**
 * What a page component reports to the page (or the tab bar) that holds it.
 */
interface ComponentListener {

    /** The user chose something in the component with this id. */
    fun onComponentSelected(componentId: String)

    /** The component's content changed. */
    fun onComponentUpdated(componentId: String)

    /** The component left the page (for example, a strip the user removed). */
    fun onComponentRemoved(id: String)

    /** The component asks to be bound again so that it reloads its content. */
    fun updateComponent(componentId: String)
}
