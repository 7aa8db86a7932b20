/*
 * Provides an abstract FrameLayout base for page components on handheld screens. initialize()
 * stores the collaborators, and it must run before bindComponent() so that bindComponent() can
 * create a main-thread coroutine scope and register the view as an observer of the weakly held
 * fragment's lifecycle. Fragment pause and resume events then reach the subclass presenter through
 * pause() and resume(). release() removes the observer and cancels the scope. Every select-action
 * contract call is forwarded to the SelectActionView this view creates and owns.
 */
package tv.mirada.iris.screens.elements

import android.content.Context
import android.graphics.Rect
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.utility.SelectActionView
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.presenters.ComponentListener
import tv.mirada.iris.presenters.ElementsPresenter
import tv.mirada.iris.presenters.SelectActionContract
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.ComponentView
import tv.mirada.iris.uiframework.components.pagecomponent.MenuComponent
import tv.mirada.iris.uiframework.view.mappings.ElementsDataModelMapper

import unnamed.ComponentData

abstract class ComponentViewHandheld(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), SelectActionContract.View, ComponentView, DefaultLifecycleObserver {

    /**
     * Lateinit, and initialize() assigns it only for a non-null argument, so reading it before
     * such a call throws UninitializedPropertyAccessException.
     */
    lateinit var lifecycle: ComponentData
    lateinit var dataModelMapper: ElementsDataModelMapper
    lateinit var componentListener: ComponentListener
    /**
     * Held weakly so this view does not keep the fragment alive; once the reference is cleared,
     * observer registration and removal are both skipped silently.
     */
    var fragmentRef: WeakReference<Fragment>? = null

    /**
     * Subclasses supply the presenter; returning null turns pause() and resume() into no-ops.
     */
    abstract fun getPresenter(): ElementsPresenter<*>?

    @JvmField
    val _selectActionContract: SelectActionView = SelectActionView(context, null)
    /**
     * Null before bindComponent() and again after release(), so callers must null-check it.
     */
    var componentScope: CoroutineScope? = null

    /**
     * Must be called before bindComponent(), which reads fragmentRef to register the lifecycle
     * observer.
     */
    open fun initialize(lifecycle: ComponentData?, dataModelMapper: ElementsDataModelMapper, componentListener: ComponentListener, fragmentRef: WeakReference<Fragment>?) {
        lifecycle?.let { this.lifecycle = it }
        this.dataModelMapper = dataModelMapper
        this.componentListener = componentListener
        this.fragmentRef = fragmentRef
    }

    override fun bindComponent(component: Component, componentState: Parcelable?, position: Int) {
        // Scope lives on the main thread until release()
        componentScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // If fragmentRef is null or already cleared, nothing is registered and fragment pause or
        // resume never reaches the presenter.
        fragmentRef?.get()?.lifecycle?.addObserver(this)
    }

    final override fun attachMenu(component: MenuComponent) {
        // Do nothing
    }

    override fun saveState(): Parcelable? {
        // Do nothing
        return null
    }

    /** Pauses the presenter when the observed fragment pauses. */
    final override fun onPause(owner: LifecycleOwner) {
        pause()
    }

    /** Resumes the presenter when the observed fragment resumes. */
    final override fun onResume(owner: LifecycleOwner) {
        resume()
    }

    /**
     * Unregisters before cancelling; cancelling the SupervisorJob scope cancels every coroutine
     * launched in it, and nulling it lets a later bindComponent() start a fresh scope.
     */
    override fun release() {
        fragmentRef?.get()?.lifecycle?.removeObserver(this)
        componentScope?.cancel()
        componentScope = null
    }

    /**
     * Open for subclasses; an override that skips super stops the presenter from being paused.
     */
    open fun pause() {
        getPresenter()?.pause()
    }

    open fun resume() {
        getPresenter()?.onPresenterResumed()
    }

    /**
     * The contract's lifecycle callbacks are passed straight to the select action view; most are
     * final so subclasses cannot bypass the delegation, while onStop stays open.
     */
    final override fun onCreate() {
        _selectActionContract.onCreate()
    }

    final override fun onStart() {
        _selectActionContract.onStart()
    }

    override fun onStop() {
        _selectActionContract.onStop()
    }

    final override fun onDestroy() {
        _selectActionContract.onDestroy()
    }

    final override fun onViewClosed() {
    }

    final override fun onResumeSelect() {
        _selectActionContract.onResumeSelect()
    }

    final override fun onSelectActionFinished() {
        _selectActionContract.onSelectActionFinished()
    }

    override fun onSelectActionType(type: ElementsSelectAction.Type) {
        _selectActionContract.onSelectActionType(type)
    }

    /**
     * Reports the select action view's state, not the observed fragment's.
     */
    override fun isResumed(): Boolean {
        return _selectActionContract.isResumed()
    }

    final override fun showNode(continuation: () -> Unit, selectedNode: ElementsNode) {
        _selectActionContract.showNode(continuation, selectedNode)
    }

    final override fun setItems(items: ArrayList<*>, onSelectedListener: () -> Unit) {
        _selectActionContract.setItems(items, onSelectedListener)
    }

    override fun showAdultContentDisabled() {
        _selectActionContract.showAdultContentDisabled()
    }

    /**
     * Left empty, so no spacing is added around items.
     */
    override fun getItemOffsets(outRect: Rect, position: Int) {
    }

}
