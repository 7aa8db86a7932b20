package tv.mirada.iris.screens.extendedinfo

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBindings
import kotlin.jvm.internal.FunctionReferenceImpl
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
 * Function reference of arity 1 to the static ExtendedInfoDenseViewLayoutBinding.bind(View), typed
 * as a (View) -> binding function so viewBindingNullable can call it.
 */
internal class ExtendedInfoDenseBinding : FunctionReferenceImpl(
    1,
    ExtendedInfoDenseViewLayoutBinding::class.java,
    "bind",
    "bind(Landroid/view/View;)Ltv/mirada/iris/android/televisa/databinding/ExtendedInfoDenseViewLayoutBinding;",
    0
), (View) -> ExtendedInfoDenseViewLayoutBinding {

    /**
     * Required views are checked one by one in a fixed order. The first null result ends the chain
     * and falls through to the exception at the bottom. The barriers, guidelines, backgroundImage
     * and contentImageContainer are looked up but never checked, so their absence does not fail
     * the bind.
     */
    override fun invoke(view: View): ExtendedInfoDenseViewLayoutBinding {
        // id of the view checked last; reported if a required view is missing
        var id = R.id.affinityTitleLayout
        val viewaffinityTitleLayout: View? = ViewBindings.findChildViewById(R.id.affinityTitleLayout, view)
        if (viewaffinityTitleLayout != null) {
            // The nested binding is built but not stored; only the two image views reach the
            // returned object.
            ExtendedInfoTitleAffinityLayoutBinding.bind(viewaffinityTitleLayout)
            // This may be null. It is passed through as is, which matches the fragment's null-safe
            // access to backgroundImage.
            val viewbackgroundImage = ViewBindings.findChildViewById(R.id.backgroundImage, view) as ImageView?
            ViewBindings.findChildViewById(R.id.buttonsBarrier, view) as Barrier?
            ViewBindings.a<View>(R.id.buttonsGuideline, view)
            // id is set before each required lookup so the message names the view that failed. For
            // example, with descriptionText missing, id is R.id.descriptionText when the chain
            // stops.
            id = R.id.buttonsView
            val viewbuttonsView: View? = ViewBindings.findChildViewById(R.id.buttonsView, view)
            if (viewbuttonsView != null) {
                ExtendedInfoButtonsLayoutBinding.bind(viewbuttonsView)
                id = R.id.container
                // The container is only null-checked and not kept.
                if ((ViewBindings.findChildViewById(R.id.container, view) as ConstraintLayout?) != null) {
                    id = R.id.contentImage
                    // This is the one view checked here that is also returned, so a successful
                    // bind always has a non-null contentImage.
                    val imageView = ViewBindings.findChildViewById(R.id.contentImage, view) as ImageView?
                    if (imageView != null) {
                        ViewBindings.findChildViewById(R.id.contentImageContainer, view) as FadingLayout?
                        id = R.id.deliveryInfoLayout
                        val viewdeliveryInfoLayout: View? = ViewBindings.findChildViewById(R.id.deliveryInfoLayout, view)
                        if (viewdeliveryInfoLayout != null) {
                            ExtendedInfoDeliveryInfoLayoutBinding.bind(
                                viewdeliveryInfoLayout
                            )
                            ViewBindings.findChildViewById(R.id.descriptionBarrier, view) as Barrier?
                            id = R.id.descriptionText
                            if ((ViewBindings.findChildViewById(R.id.descriptionText, view) as TextView?) != null) {
                                id = R.id.detailsView
                                if ((ViewBindings.findChildViewById(R.id.detailsView, view) as ExtendedInfoDetailsView?) != null) {
                                    id = R.id.downloadTitleLayout
                                    val viewdownloadTitleLayout: View? =
                                        ViewBindings.findChildViewById(R.id.downloadTitleLayout, view)
                                    if (viewdownloadTitleLayout != null) {
                                        ExtendedInfoTitleDownloadsLayoutBinding.bind(
                                            viewdownloadTitleLayout
                                        )
                                        id = R.id.episodesView
                                        if ((ViewBindings.findChildViewById(R.id.episodesView, view) as EpisodesView?) != null) {
                                            ViewBindings.a<View>(R.id.imageGuideline, view)
                                            id = R.id.likeThisView
                                            if ((ViewBindings.findChildViewById(R.id.likeThisView, view) as LikeThisView?) != null) {
                                                id = R.id.loadingView
                                                // loadingView is looked up as a plain View, so any
                                                // view type with this id passes.
                                                if (ViewBindings.a<View>(R.id.loadingView, view) != null) {
                                                    id = R.id.moreInfoView
                                                    if ((ViewBindings.findChildViewById(R.id.moreInfoView, view) as ExtendedInfoMoreInfoView?) != null) {
                                                        id =
                                                            R.id.recordingTitleLayout
                                                        val viewrecordingTitleLayout: View? =
                                                            ViewBindings.findChildViewById(
                                                                R.id.recordingTitleLayout,
                                                                view
                                                            )
                                                        if (viewrecordingTitleLayout != null) {
                                                            ExtendedInfoTitleRecordingLayoutBinding.bind(
                                                                viewrecordingTitleLayout
                                                            )
                                                            id =
                                                                R.id.scrollView
                                                            // scrollView must be a NestedScrollView or null, or
                                                            // the cast throws ClassCastException before the null
                                                            // check.
                                                            if ((ViewBindings.findChildViewById(R.id.scrollView, view) as NestedScrollView?) != null) {
                                                                ViewBindings.findChildViewById(R.id.titleImageBarrier, view) as Barrier?
                                                                id =
                                                                    R.id.titleLayout
                                                                val viewtitleLayout: View? =
                                                                    ViewBindings.findChildViewById(
                                                                        R.id.titleLayout,
                                                                        view
                                                                    )
                                                                if (viewtitleLayout != null) {
                                                                    ExtendedInfoTitleLayoutBinding.bind(
                                                                        viewtitleLayout
                                                                    )
                                                                    // A root view that is not a FrameLayout throws
                                                                    // ClassCastException here, even after every required
                                                                    // view was found.
                                                                    view as FrameLayout
                                                                    // Only backgroundImage and contentImage are kept;
                                                                    // every other lookup only decides whether binding
                                                                    // succeeds.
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
        // Reached whenever any required check above fails. getResourceName turns the last id into
        // its full resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    companion object {
        /**
         * One shared binder. It holds no per-view state, so every fragment can reuse it.
         */
        val INSTANCE = ExtendedInfoDenseBinding()
    }
}
