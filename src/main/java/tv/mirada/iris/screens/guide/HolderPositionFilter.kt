/*
 * Predicate that keeps only ViewHolders whose binding adapter position is not NO_POSITION.
 */
package tv.mirada.iris.screens.guide

import androidx.recyclerview.widget.RecyclerView

public object HolderPositionFilter : (RecyclerView.ViewHolder) -> Boolean {
    override fun invoke(holder: RecyclerView.ViewHolder): Boolean {
        return holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION
    }
}
