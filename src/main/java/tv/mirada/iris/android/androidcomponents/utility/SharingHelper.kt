package tv.mirada.iris.android.androidcomponents.utility

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery

/**
 * Shares a content (its title) through the apps that the device offers for sharing text.
 */
object SharingHelper {

    /** Told whether the share sheet could be opened. */
    fun interface SharingResultCallback {
        fun onResult(shared: Boolean)
    }

    /**
     * Opens the share sheet over [fragment] with the title of [content] (or of [event]'s content);
     * [callback] hears false when there is nothing to share or nothing to share it with.
     */
    @JvmStatic
    fun share(content: Content?, event: ContentDelivery?, fragment: Fragment, callback: SharingResultCallback) {
        val context = fragment.context
        val title = (content ?: event?.content)?.let { DeliveryHelper.getContentTitle(it, context) }
        if (context == null || title.isNullOrEmpty()) {
            callback.onResult(false)
            return
        }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, title)
        val shared = try {
            fragment.startActivity(Intent.createChooser(send, title))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
        callback.onResult(shared)
    }
}
