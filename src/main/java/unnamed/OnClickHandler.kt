package unnamed

import android.view.View

import tv.mirada.iris.assembler.Assemblers

/**
 * A click chosen by [index]:
 * 2, the start button at the end of the onboarding: on to home.
 */
class OnClickHandler(
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (index) {
            2 -> Assemblers.navigationManager.showHome()
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
