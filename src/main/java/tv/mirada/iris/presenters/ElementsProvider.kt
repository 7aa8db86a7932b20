/*
 * Supplies a node count and node lists per image type, starts and stops on request, and notifies
 * added listeners of changes.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.Images

interface ElementsProvider {
    fun getCount(): Int

    fun start(maxNodes: Int?)

    fun getNodes(type: Images.Type): ArrayList<out Node>

    fun stop()

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    interface Listener {
        fun onChanged()
    }
}
