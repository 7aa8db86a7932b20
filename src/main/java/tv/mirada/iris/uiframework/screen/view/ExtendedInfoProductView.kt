/*
 * Hosts the product layout, inflated and attached to this frame at construction. The public
 * binding lets callers fill its child views themselves.
 */
package tv.mirada.iris.uiframework.screen.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import tv.mirada.iris.uiframework.databinding.ExtendedInfoProductViewBinding

class ExtendedInfoProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs, 0, 0) {

    companion object

    val binding: ExtendedInfoProductViewBinding =
        ExtendedInfoProductViewBinding.inflate(LayoutInflater.from(context), this, true)
}
