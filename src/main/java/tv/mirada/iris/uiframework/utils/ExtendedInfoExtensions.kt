package tv.mirada.iris.uiframework.utils

import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.model.ContentDelivery

/**
 * This lifecycle as a MiradaLifecycle: its owner counts as added until it is destroyed.
 */
fun Lifecycle.asMiradaLifecycle(): MiradaLifecycle =
    MiradaLifecycle { currentState.isAtLeast(Lifecycle.State.INITIALIZED) }

/**
 * Whether the fragment is shown in landscape (false while it has no context).
 */
fun Fragment.isLandscape(): Boolean =
    context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * Whether some part of this view is shown on screen: it and its parents are visible and part of it
 * lies inside the visible area.
 */
val View.isVisibleOnScreen: Boolean
    get() = isShown && getLocalVisibleRect(Rect())

/**
 * Shows in [icon] the first audio type of [delivery] that has an icon (DrawableAudioType, matched
 * case-insensitively); without one the icon is cleared.
 */
fun setupAudioIcon(icon: ImageView, delivery: ContentDelivery?) {
    val type = delivery?.audioTypes.orEmpty().firstNotNullOfOrNull { code ->
        DrawableAudioType.values().firstOrNull { it.code.equals(code, ignoreCase = true) }
    }
    if (type != null) {
        icon.setImageResource(type.iconRes)
    } else {
        icon.setImageDrawable(null)
    }
}
