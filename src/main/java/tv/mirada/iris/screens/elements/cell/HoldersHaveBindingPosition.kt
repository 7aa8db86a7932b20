/*
 * Predicate that is true only for holders whose binding adapter position is not
 * RecyclerView.NO_POSITION.
 */
package tv.mirada.iris.screens.elements.cell

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Lambda

object HoldersHaveBindingPosition : Lambda<Boolean>(1), (RecyclerView.ViewHolder) -> Boolean {
    override operator fun invoke(holder: RecyclerView.ViewHolder): Boolean = holder.bindingAdapterPosition != RecyclerView.NO_POSITION
}
