/*
 * Maps a child index to the RecyclerView's attached child view; out-of-range indices give null.
 */
package tv.mirada.iris.screens.elements.cell

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Lambda

class HoldersChildAt(@JvmField val recyclerView: RecyclerView) : Lambda<View?>(1), (Int) -> View? {
    override operator fun invoke(index: Int): View? = recyclerView.getChildAt(index)
}
