package unnamed

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoFragment

/**
 * Work on the view of the details page [fragment], chosen by [index]:
 * 0, tells that the download could not be made;
 * 1, the download state changed: the presenter updates the download buttons;
 * 2, tells that the chosen delivery cannot be downloaded.
 */
class FragmentRunnable(
    private val fragment: ExtendedInfoFragment,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> fragment.showDialog(
                fragment.getString(R.string.dnp_popup_title_download_content),
                fragment.getString(R.string.dnp_popup_desc_download_error)
            )
            1 -> fragment.extendedInfoPresenter?.onDownloadProgressChanged()
            2 -> fragment.showDialog(
                fragment.getString(R.string.dnp_popup_title_download_content),
                fragment.getString(R.string.dnp_popup_desc_not_downloadable)
            )
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
