package tv.mirada.iris.uiframework.components.pagecomponent

import android.annotation.SuppressLint
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the components of a page one below the other, each in the view that [factory] makes for
 * its type. The state each view saves is kept by position and given back when that position is
 * bound again. Views are released when they are recycled, and all of them (their states saved) when
 * [lifecycle] is destroyed.
 */
class PageAdapter(
    private val factory: PageComponentsFactory,
    lifecycle: Lifecycle
) : RecyclerView.Adapter<PageAdapter.ViewHolder>(), LifecycleEventObserver {

    /**
     * The saved view states, by position.
     */
    var savedStates: SparseArray<Parcelable> = SparseArray()

    var currentList: List<Component> = emptyList()
        private set

    private val boundHolders = mutableSetOf<ViewHolder>()

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Shows [components]; [states] (by position) replace the saved states when given.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setComponents(components: List<Component>, states: SparseArray<Parcelable>?) {
        // A shown view keeps its state across the rebind only where its position still holds the
        // same component and no states are given; otherwise its state would land on another one.
        boundHolders.forEach {
            val position = it.boundPosition
            if (states != null || components.getOrNull(position) != currentList.getOrNull(position)) {
                it.boundPosition = RecyclerView.NO_POSITION
            }
        }
        savedStates = states ?: SparseArray()
        currentList = components
        notifyDataSetChanged()
    }

    /**
     * Saves the state of every view shown in [recyclerView] and returns all saved states.
     */
    fun saveStates(recyclerView: RecyclerView): SparseArray<Parcelable> {
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? ViewHolder ?: continue
            saveState(holder)
        }
        return savedStates
    }

    override fun getItemCount(): Int = currentList.size

    override fun getItemViewType(position: Int): Int = factory.getViewType(currentList[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val component = factory.createComponentView(parent, viewType)
        // A type with no view gets an empty one
        val view = component as? View ?: View(parent.context)
        return ViewHolder(view, component)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val component = holder.component ?: return
        // A view bound before is released first, its state kept for its old position
        if (holder in boundHolders) {
            saveState(holder)
            component.release()
        }
        // A view that fills the list (a matrix, a tab bar) does so alone; beside other components it is
        // as tall as its content.
        if (itemCount > 1) holder.itemView.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        component.bindComponent(currentList[position], savedStates.get(position), position)
        holder.boundPosition = position
        boundHolders.add(holder)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        if (boundHolders.remove(holder)) {
            saveState(holder)
            holder.component?.release()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            boundHolders.forEach { saveState(it); it.component?.release() }
            boundHolders.clear()
            source.lifecycle.removeObserver(this)
        }
    }

    private fun saveState(holder: ViewHolder) {
        val position = holder.boundPosition
        if (position == RecyclerView.NO_POSITION) return
        val state = holder.component?.saveState()
        if (state != null) savedStates.put(position, state) else savedStates.remove(position)
    }

    /**
     * [component] is null for a component type that has no view.
     */
    class ViewHolder(view: View, val component: ComponentView?) : RecyclerView.ViewHolder(view) {
        internal var boundPosition: Int = RecyclerView.NO_POSITION
    }
}
