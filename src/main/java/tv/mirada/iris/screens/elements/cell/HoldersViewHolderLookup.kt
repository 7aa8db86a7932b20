package tv.mirada.iris.screens.elements.cell

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Lambda

class HoldersViewHolderLookup(@JvmField val recyclerView: RecyclerView) : Lambda<RecyclerView.ViewHolder?>(1), (View) -> RecyclerView.ViewHolder? {
    /**
     * Exposes recyclerView.findContainingViewHolder as a function value mapping a view to a
     * holder. The result may be null.
     */
    override operator fun invoke(view: View): RecyclerView.ViewHolder? = recyclerView.findContainingViewHolder(view)
}
