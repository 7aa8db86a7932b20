/*
 * Adapts a RecyclerView into a function that maps a child view to its containing ViewHolder, or
 * null.
 */
package tv.mirada.iris.screens.guide

import android.view.View
import androidx.recyclerview.widget.RecyclerView

public class HolderLookup(public val recyclerView: RecyclerView) : (View) -> RecyclerView.ViewHolder? {
    override fun invoke(view: View): RecyclerView.ViewHolder? {
        return recyclerView.findContainingViewHolder(view)
    }
}
