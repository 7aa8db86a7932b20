package tv.mirada.iris.uiframework.components.pagecomponent

import android.graphics.Rect
import android.os.Parcelable

/**
 * A view that shows one page component.
 */
interface ComponentView {

    /** Binds the component; componentState is what saveState returned for it before, if any. */
    fun bindComponent(component: Component, componentState: Parcelable?, position: Int)

    fun attachMenu(component: MenuComponent)

    fun saveState(): Parcelable?

    fun release()

    /** Offsets of this component's view within the page list. */
    fun getItemOffsets(outRect: Rect, position: Int)
}
