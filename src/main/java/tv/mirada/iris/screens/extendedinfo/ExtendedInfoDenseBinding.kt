/*
 * Turns an inflated dense extended-info layout into an ExtendedInfoDenseViewLayoutBinding after
 * checking that the layout holds every view the screen needs. invoke walks the children in a fixed
 * order, with one nested null check per required view, and records in a local id the view being
 * checked. The first missing view ends the walk with a NullPointerException that names that view.
 * Some children are only looked up and never checked, so the layout may leave them out. Nested
 * sub-layouts are passed to their own binding's bind, and only the background and content images
 * are kept in the returned binding.
 */
package tv.mirada.iris.screens.extendedinfo

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBindings
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoButtonsLayoutBinding
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoDeliveryInfoLayoutBinding
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoDenseViewLayoutBinding
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoTitleDownloadsLayoutBinding
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoTitleLayoutBinding
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoTitleRecordingLayoutBinding
import tv.mirada.iris.screens.extendedinfo.likethis.LikeThisView
import tv.mirada.iris.screens.extendedinfo.series.EpisodesView
import tv.mirada.iris.uiframework.databinding.ExtendedInfoTitleAffinityLayoutBinding
import tv.mirada.iris.uiframework.screen.view.ExtendedInfoDetailsView
import tv.mirada.iris.uiframework.screen.view.ExtendedInfoMoreInfoView
import tv.mirada.iris.uiframework.view.FadingLayout

/**
 * The static ExtendedInfoDenseViewLayoutBinding.bind(View) as a (View) -> binding function, so
 * viewBindingNullable can call it.
 */
internal class ExtendedInfoDenseBinding : (View) -> ExtendedInfoDenseViewLayoutBinding {

    /**
     * Returns a binding only when every required child is found. Each nullable cast still throws
     * ClassCastException if a child exists but has a different type.
     */
    override fun invoke(view: View): ExtendedInfoDenseViewLayoutBinding {
        // id of the view checked last; reported if a required view is missing
        var id = R.id.affinityTitleLayout
        // affinityTitleLayout is the first required view, which is why id starts with its value:
        // if it is missing, the message names it.
        val viewaffinityTitleLayout: View? = ViewBindings.findChildViewById<View>(view, R.id.affinityTitleLayout)
        if (viewaffinityTitleLayout != null) {
            // The returned sub-binding is not kept, and anything bind throws for the nested layout
            // propagates out of invoke.
            ExtendedInfoTitleAffinityLayoutBinding.bind(viewaffinityTitleLayout)
            // backgroundImage is optional: it is not null-checked and id is not changed. A layout
            // without it still binds, and the returned binding gets null for it.
            val viewbackgroundImage = ViewBindings.findChildViewById<View>(view, R.id.backgroundImage) as ImageView?
            ViewBindings.findChildViewById<View>(view, R.id.buttonsBarrier) as Barrier?
            ViewBindings.findChildViewById<View>(view, R.id.buttonsGuideline)
            // Each required view sets id just before its lookup. If that lookup fails, the
            // exception names this view rather than the one checked before it.
            id = R.id.buttonsView
            val viewbuttonsView: View? = ViewBindings.findChildViewById<View>(view, R.id.buttonsView)
            if (viewbuttonsView != null) {
                ExtendedInfoButtonsLayoutBinding.bind(viewbuttonsView)
                id = R.id.container
                // container is checked only for presence and is not kept.
                if ((ViewBindings.findChildViewById<View>(view, R.id.container) as ConstraintLayout?) != null) {
                    id = R.id.contentImage
                    // contentImage is one of the two views stored in the returned binding, and it
                    // has passed its null check before it gets there.
                    val imageView = ViewBindings.findChildViewById<View>(view, R.id.contentImage) as ImageView?
                    if (imageView != null) {
                        // Like buttonsBarrier and buttonsGuideline above, this is looked up
                        // without a null check. It fails only if the view exists with another
                        // type.
                        ViewBindings.findChildViewById<View>(view, R.id.contentImageContainer) as FadingLayout?
                        id = R.id.deliveryInfoLayout
                        val viewdeliveryInfoLayout: View? = ViewBindings.findChildViewById<View>(view, R.id.deliveryInfoLayout)
                        if (viewdeliveryInfoLayout != null) {
                            ExtendedInfoDeliveryInfoLayoutBinding.bind(
                                viewdeliveryInfoLayout
                            )
                            ViewBindings.findChildViewById<View>(view, R.id.descriptionBarrier) as Barrier?
                            id = R.id.descriptionText
                            if ((ViewBindings.findChildViewById<View>(view, R.id.descriptionText) as TextView?) != null) {
                                id = R.id.detailsView
                                if ((ViewBindings.findChildViewById<View>(view, R.id.detailsView) as ExtendedInfoDetailsView?) != null) {
                                    id = R.id.downloadTitleLayout
                                    val viewdownloadTitleLayout: View? =
                                        ViewBindings.findChildViewById<View>(view, R.id.downloadTitleLayout)
                                    if (viewdownloadTitleLayout != null) {
                                        ExtendedInfoTitleDownloadsLayoutBinding.bind(
                                            viewdownloadTitleLayout
                                        )
                                        id = R.id.episodesView
                                        if ((ViewBindings.findChildViewById<View>(view, R.id.episodesView) as EpisodesView?) != null) {
                                            ViewBindings.findChildViewById<View>(view, R.id.imageGuideline)
                                            id = R.id.likeThisView
                                            if ((ViewBindings.findChildViewById<View>(view, R.id.likeThisView) as LikeThisView?) != null) {
                                                id = R.id.loadingView
                                                // loadingView is checked with no cast, so a view of
                                                // any type satisfies it.
                                                if (ViewBindings.findChildViewById<View>(view, R.id.loadingView) != null) {
                                                    id = R.id.moreInfoView
                                                    if ((ViewBindings.findChildViewById<View>(view, R.id.moreInfoView) as ExtendedInfoMoreInfoView?) != null) {
                                                        id =
                                                            R.id.recordingTitleLayout
                                                        val viewrecordingTitleLayout: View? =
                                                            ViewBindings.findChildViewById<View>(view, R.id.recordingTitleLayout)
                                                        if (viewrecordingTitleLayout != null) {
                                                            ExtendedInfoTitleRecordingLayoutBinding.bind(
                                                                viewrecordingTitleLayout
                                                            )
                                                            id =
                                                                R.id.scrollView
                                                            if ((ViewBindings.findChildViewById<View>(view, R.id.scrollView) as NestedScrollView?) != null) {
                                                                // titleImageBarrier, like descriptionBarrier and
                                                                // imageGuideline, is optional and leaves id
                                                                // unchanged.
                                                                ViewBindings.findChildViewById<View>(view, R.id.titleImageBarrier) as Barrier?
                                                                id =
                                                                    R.id.titleLayout
                                                                val viewtitleLayout: View? =
                                                                    ViewBindings.findChildViewById<View>(view, R.id.titleLayout)
                                                                if (viewtitleLayout != null) {
                                                                    ExtendedInfoTitleLayoutBinding.bind(
                                                                        viewtitleLayout
                                                                    )
                                                                    // The root must be a FrameLayout; any other root
                                                                    // type throws ClassCastException here. The cast
                                                                    // result is not used.
                                                                    view as FrameLayout
                                                                    // Reached only when every required view was found.
                                                                    // The nested bindings and the other looked-up views
                                                                    // are not stored.
                                                                    return ExtendedInfoDenseViewLayoutBinding(
                                                                        viewbackgroundImage,
                                                                        imageView
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed null check. getResourceName turns the recorded id into its full
        // package:type/entry name, so a missing scrollView is reported by its id resource name.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    companion object {
        /**
         * invoke keeps nothing between calls, so this one shared instance can be handed to
         * viewBindingNullable.
         */
        val INSTANCE = ExtendedInfoDenseBinding()
    }
}
