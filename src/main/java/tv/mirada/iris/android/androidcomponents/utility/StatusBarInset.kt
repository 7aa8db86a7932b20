package tv.mirada.iris.android.androidcomponents.utility

import android.view.View

import androidx.core.view.WindowInsetsCompat

/**
 * Calls [block] with the status bar's height (pixels) each time the view gets window insets, and
 * with its padding from before; [consume] stops the insets there.
 */
fun View.applyStatusBarInset(consume: Boolean, block: (View, Int, InitialPadding) -> Unit) {
    doOnApplyWindowInsets(consume) { view, insets, initialPadding ->
        block(view, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, initialPadding)
    }
}
