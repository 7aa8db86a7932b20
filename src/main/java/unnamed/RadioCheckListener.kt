package unnamed

import android.widget.RadioButton
import android.widget.RadioGroup

import tv.mirada.iris.android.androidcomponents.common.LanguagePopupDialog

/**
 * A radio group of a [LanguagePopupDialog]: the checked button's tag is the option key; [group]
 * 0 records it as the subtitle selection and tells the [LanguagePopupDialog.SubtitleSelector],
 * 1 records it as the audio selection and tells the [LanguagePopupDialog.AudioSelector].
 */
class RadioCheckListener(
    private val dialog: LanguagePopupDialog,
    private val selector: Any?,
    private val group: Int
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        // Unchecking all (-1) selects nothing.
        val key = radioGroup.findViewById<RadioButton>(checkedId)?.tag as? String ?: return
        when (group) {
            0 -> {
                dialog.subtitleSelection = key
                (selector as? LanguagePopupDialog.SubtitleSelector)?.onSubtitleSelected(key)
            }
            1 -> {
                dialog.audioSelection = key
                (selector as? LanguagePopupDialog.AudioSelector)?.onAudioSelected(key)
            }
        }
    }
}
