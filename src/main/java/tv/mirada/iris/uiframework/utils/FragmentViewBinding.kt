package tv.mirada.iris.uiframework.utils

import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The fragment's view bound with [bind], or null while the fragment has no view. A new view (the
 * fragment's view made again) is bound again.
 */
fun <T : ViewBinding> Fragment.viewBindingNullable(bind: (View) -> T): ReadOnlyProperty<Fragment, T?> =
    object : ReadOnlyProperty<Fragment, T?> {
        private var boundView: View? = null
        private var binding: T? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T? {
            val view = thisRef.view
            if (view == null) {
                boundView = null
                binding = null
                return null
            }
            if (view !== boundView) {
                binding = bind(view)
                boundView = view
            }
            return binding
        }
    }

/**
 * The fragment's view bound with [bind]. It must only be read while the fragment has a view
 * (between onCreateView and onDestroyView), else it throws; a new view is bound again.
 */
fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
    object : ReadOnlyProperty<Fragment, T> {
        private val nullable = viewBindingNullable(bind)

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
            nullable.getValue(thisRef, property)
                ?: throw IllegalStateException("The view of ${thisRef.javaClass.simpleName} is not there")
    }
