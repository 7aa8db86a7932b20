/*
 * Renders each Purchase as a list row showing a title, a description and an icon, reusing inflated
 * rows through a ViewHolder kept in the row's tag. The row's source is picked in priority order:
 * primary delivery, then secondary delivery, then package. The description is the remaining rental
 * time, or the start date when that text is empty, followed by the price. The parental-control
 * blocking status then decides the layout: a restricted row shows a placeholder title and logo,
 * and every other row shows full details with a veil shown only for blocked statuses.
 */
package tv.mirada.iris.screens.settings.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import java.text.SimpleDateFormat
import java.util.Locale

import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.Package
import tv.mirada.iris.android.androidinterface.model.Purchase
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.consumable.ConsumableModule
import tv.mirada.iris.domain.parental.BlockingStatus
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.core.image.ImageHelper
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper
import tv.mirada.iris.uiframework.utils.setVisible

/**
 * The adapter starts with an empty backing list, so purchases must be added afterwards; a null
 * activity throws NullPointerException at the !! here.
 */
class RentalsHistoryListAdapter(activity: FragmentActivity?) : ArrayAdapter<Purchase>(
    activity!!, R.layout.rental_history_element,
    ArrayList()
) {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * Caches the row's child views, so findViewById runs once per inflated row rather than on
     * every bind.
     */
    private class ViewHolder {
        var title: TextView? = null
        var description: TextView? = null
        var icon: ImageView? = null
        var parentalVeil: View? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val rowView: View
        var desc: String?
        var title = ""
        var price: String?

        if (convertView == null) {
            viewHolder = ViewHolder()
            rowView = layoutInflater.inflate(R.layout.rental_history_element, parent, false)
            viewHolder.title = rowView.findViewById<View>(R.id.rental_history_element_title) as TextView?
            viewHolder.description = rowView.findViewById<View>(R.id.rental_history_element_description) as TextView?
            viewHolder.icon = rowView.findViewById<View>(R.id.rental_history_element_icon) as ImageView?
            viewHolder.parentalVeil = rowView.findViewById(R.id.parentalVeil)
            // Storing the holder in the tag lets the else branch recover it when the list passes
            // back a recycled row.
            rowView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
            rowView = convertView
        }

        val p = getItem(position)!!
        var c: ContentDelivery? = null
        var pk: Package? = null

        val parentalControl = AndroidIrisInterface.parentalControl
        // A purchase with none of the three sources keeps an empty title with c and pk null, so
        // its icon falls back to on_demand_unfocused.
        when {
            p.primaryDelivery != null -> {
                c = p.primaryDelivery
                title = DeliveryHelper.getContentTitle(c!!.content, context)
            }
            p.secondaryDelivery != null -> {
                c = p.secondaryDelivery
                title = DeliveryHelper.getContentTitle(c!!.content, context)
            }
            p.packageItem != null -> {
                pk = p.packageItem
                title = pk!!.name
            }
        }


        price = if (p.voucherPrice != null && p.voucherPrice.isNotEmpty()) {
            CoreDeliveryHelper.formatPrice(p.voucherPrice.toDouble(), context)
        } else {
            CoreDeliveryHelper.formatPrice(p.price.toDouble(), context)
        }
        // When the remaining-time text is empty, the start date is used instead, formatted in the
        // default locale as day and short month, for example "5 Mar".
        desc = DeliveryHelper.getRemainingUntilText(context, p.end)
        if ("" == desc) {
            desc = SimpleDateFormat("d' 'MMM", Locale.getDefault()).format(p.start)
        }

        val status = parentalControl.getBlockingStatus(p)
        // The restricted status hides the title, price and logo behind the restricted placeholder.
        // The other statuses show the full row.
        when (status.ordinal) {
            // the first blocking status: the content is restricted
            BlockingStatus.RESTRICTED.ordinal -> {
                // Clearing desc also drops the price, and the blocked drawable is set directly
                // without any download.
                desc = ""
                title = context.getString(R.string.restricted_content_title)
                viewHolder.icon!!.setImageResource(R.drawable.blocked_channel_logo)
            }
            else -> {
                // The date or remaining-time text and the price are joined with two spaces.
                desc = "$desc  $price"
                val type = Images.Type.LOGO
                var locator: ImageLocator? = null
                var resIcon = R.drawable.on_demand_unfocused
                // Logo lookup order: the channel images for an Event or the programme images
                // otherwise, then a product-based logo, then the content's own images.
                if (c != null) {
                    if (c is Event) {
                        locator = if (c.getChannel() != null && c.getChannel().images != null)
                            ImageHelper.getImageLocator(c.getChannel().images, type, context)
                        else
                            null

                    } else {
                        // Any delivery that is not an Event is cast to VODProgramme, and this
                        // throws ClassCastException for any other type.
                        locator = ImageHelper.getImageLocator((c as VODProgramme).images, type, context)
                    }
                    if (locator == null) {
                        // Only the first product of the secondary delivery is consulted, even when
                        // the primary delivery supplied c.
                        val product = if (p.secondaryDelivery != null && p.secondaryDelivery.products != null && p.secondaryDelivery.products.isNotEmpty())
                            p.secondaryDelivery.products[0]
                        else
                            null

                        // A subscription product supplies its own logo locator plus a subscription
                        // fallback drawable; a rental, or a valid product with offer type RENTAL
                        // and product type PACKAGE, gets the TVOD fallback drawable.
                        if (ConsumableModule.isSubscription(product) && product != null) {
                            locator = ConsumableModule.getLogoLocator(product)
                            resIcon = R.drawable.generic_subscription_channel_logo
                        } else if (ConsumableModule.isRental(product)) {
                            resIcon = R.drawable.icon_tvod
                        } else {
                            val isTvod = product != null && product.offerType != null && product.productType != null && product.offerType == "RENTAL" && product.productType == "PACKAGE" && product.isValid()
                            if (isTvod) {
                                resIcon = R.drawable.icon_tvod
                            }
                        }
                    }
                    if (locator == null && c!!.content != null) {
                        locator = ImageHelper.getImageLocator(c!!.content.images, type, context)
                    }
                }

                var iconLocator = locator
                // pk is set only when both deliveries are null, so a package purchase always takes
                // its logo from the package images.
                if (pk != null) {
                    iconLocator = ImageHelper.getImageLocator(pk.images, type, context)
                }

                // For an Event the error drawable is always the generic channel logo, so a resIcon
                // chosen above applies only to non-Event content.
                val noLogo = if (c is Event) R.drawable.generic_channel_logo else resIcon


                ImageDownloader.with(context).apply {
                    this.locator = iconLocator
                    errorRes = noLogo
                    display(viewHolder.icon!!)
                }

                // The veil is updated only in this branch.
                viewHolder.parentalVeil!!.setVisible(status.isBlocked)
            }
        }

        // The title and description are written in both branches, so a recycled row never keeps
        // another purchase's text.
        viewHolder.title!!.text = title
        viewHolder.description!!.text = desc

        return rowView
    }
}
