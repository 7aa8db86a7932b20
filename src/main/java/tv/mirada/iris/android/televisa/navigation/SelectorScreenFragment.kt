package tv.mirada.iris.android.televisa.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.FragmentMyContentFiltersBinding
import tv.mirada.iris.assembler.Assemblers

/**
 * The screen of ScreenFactory.createSelectorScreen: its title over one row for each option, the
 * selected one checked, in the layout of the recordings' filter screen. The option tapped goes to
 * [callback], and the screen goes back.
 */
class SelectorScreenFragment : Fragment() {

    fun interface OnOptionChosen {
        fun onOptionChosen(option: String)
    }

    var callback: OnOptionChosen? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val binding = FragmentMyContentFiltersBinding.inflate(inflater, container, false)
        binding.myContentFiltersTitle.text = args.getString(ScreenFactory.SCREEN_TITLE)
        args.getStringArrayList(OPTIONS).orEmpty().forEach { option ->
            val button = inflater.inflate(R.layout.my_content_filters_option, binding.myContentFiltersGroups, false) as RadioButton
            button.text = option
            button.isChecked = option == args.getString(SELECTED)
            button.setOnClickListener {
                callback?.onOptionChosen(option)
                Assemblers.navigationManager.goBack()
            }
            binding.myContentFiltersGroups.addView(button)
        }
        return binding.root
    }

    companion object {
        const val OPTIONS = "options"
        const val SELECTED = "selected"
    }
}
