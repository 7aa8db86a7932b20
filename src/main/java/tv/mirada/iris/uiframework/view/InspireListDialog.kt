package tv.mirada.iris.uiframework.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * DialogFragment that dismisses itself as soon as its view is created,
 * so it is never actually displayed.
 */
class InspireListDialog : DialogFragment() {
    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Stop the fragment right after it is created.
        dismiss()
        // No view is inflated, so nothing shows before the dismissal takes effect.
        return null
    }
}
