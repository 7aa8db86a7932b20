/*
 * Function value that is true only for CellViewHolder instances; null gives false.
 */
package tv.mirada.iris.screens.elements.cell

import kotlin.jvm.internal.Lambda

object HoldersAreCellViewHolder : Lambda<Boolean>(1), (Any?) -> Boolean {
    override operator fun invoke(instance: Any?): Boolean = instance is CellViewHolder
}
