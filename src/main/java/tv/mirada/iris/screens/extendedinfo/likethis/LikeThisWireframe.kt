/*
 * Opens extended info for a node chosen in the "like this" strip. It builds a display label from
 * the node's cell and passes the element id and delivery id to the navigation manager. The context
 * is held weakly. If it has been collected by the time a node is opened, the call does nothing.
 */
package tv.mirada.iris.screens.extendedinfo.likethis

import android.content.Context

import java.lang.ref.WeakReference

import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.presenters.likethis.LikeThisContract
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.uiframework.presenter.ExtendedInfoContract
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper

class LikeThisWireframe(context: Context): LikeThisContract.Wireframe {

    /**
     * A weak reference keeps this wireframe from keeping the context alive.
     */
    private val contextRef : WeakReference<Context>

    init {
        contextRef = WeakReference(context)
    }

        override fun openExtendedInfo(node: ElementsNode)
    {
        contextRef.get()?.also { ctx->
            val element = node.cell
            val showTitle = element.title
            val season = element.seasonNumber?.toString()
            val episode = element.episodeNumber?.toString()
            val title = showTitle ?: ""
            // The episode label is built from season, episode and episode title, then trimmed, so
            // a blank label counts as empty below.
            val subtitle = CoreDeliveryHelper.formatEpisodeLabel(ctx, season, episode, element.episodeTitle).trim()

            // For example, title "Show" with subtitle "S1 E2" gives "Show / S1 E2". An empty title
            // gives the subtitle alone, and both empty gives "".
            val text = if (title.isNotEmpty()) {
                if (subtitle.isNotEmpty()) "$title / $subtitle" else title
            } else {
                subtitle
            }
            val delivery = node.delivery
            // The delivery id is null when the node has no delivery; the fourth argument is always
            // null here.
            val args = ExtendedInfoContract.createBundle(element.id, delivery?.deliveryId, text, null)
            Assemblers.navigationManager.openExtendedInfo(args)
        }
    }

}
