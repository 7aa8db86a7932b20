package tv.mirada.iris.android.televisa.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers

/**
 * The screen of ScreenFactory.createSelectorScreen: its title over one row for each option, the
 * selected one checked. The option tapped goes to [callback], and the screen goes back.
 */
class SelectorScreenFragment : Fragment() {

    fun interface OnOptionChosen {
        fun onOptionChosen(option: String)
    }

    var callback: OnOptionChosen? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val textColor = ContextCompat.getColor(requireContext(), R.color.primary_companion)
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.bg_dark))
            val padding = resources.getDimensionPixelSize(R.dimen.my_content_filters_padding)
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                text = args.getString(ScreenFactory.SCREEN_TITLE)
                textSize = 20f
                setTextColor(textColor)
            })
            args.getStringArrayList(OPTIONS).orEmpty().forEach { option ->
                addView(RadioButton(context).apply {
                    text = option
                    setTextColor(textColor)
                    isChecked = option == args.getString(SELECTED)
                    setOnClickListener {
                        callback?.onOptionChosen(option)
                        Assemblers.navigationManager.goBack()
                    }
                })
            }
        }
    }

    companion object {
        const val OPTIONS = "options"
        const val SELECTED = "selected"
    }
}
