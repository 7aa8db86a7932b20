/*
 * Hosts the event layout, inflated into this frame at construction and exposed as a public
 * binding, so callers fill its child views directly.
 */
package tv.mirada.iris.uiframework.screen.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import tv.mirada.iris.uiframework.databinding.ExtendedInfoEventViewBinding

class ExtendedInfoEventView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs, 0, 0) {

    val binding: ExtendedInfoEventViewBinding =
        ExtendedInfoEventViewBinding.inflate(LayoutInflater.from(context), this, true)
}
