/*
 * Binds the whole extended info page: typed references to its scroll view, container, description,
 * loading view and custom views, plus nested holders for six included layouts. Either inflate
 * overload creates the page and passes its root to bind. bind looks up each child by id in the
 * order the fields are declared. For an included layout it finds the include's root view and at
 * once calls that layout binding's own bind, so the nested holders are built in the same pass. A
 * missing direct child ends binding with a NullPointerException naming its id.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.screens.extendedinfo.likethis.LikeThisView;
import tv.mirada.iris.screens.extendedinfo.series.EpisodesView;
import tv.mirada.iris.uiframework.databinding.ExtendedInfoTitleAffinityLayoutBinding;
import tv.mirada.iris.uiframework.screen.view.ExtendedInfoDetailsView;
import tv.mirada.iris.uiframework.screen.view.ExtendedInfoMoreInfoView;

/**
 * The views of extended_info_view_layout: the content details page with its titles, buttons, details, description, delivery info, episodes, more info and more like this.
 */
public final class ExtendedInfoViewLayoutBinding implements ViewBinding {
    /**
     * bind fills this by casting its argument to FrameLayout, so the view passed to bind must be a
     * FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Nested holder built from the view with id affinityTitleLayout; the views of that included
     * layout are reached through it.
     */
    @NonNull
    public final ExtendedInfoTitleAffinityLayoutBinding affinityTitleLayout;

    @NonNull
    public final ExtendedInfoButtonsLayoutBinding buttonsView;

    @NonNull
    public final ConstraintLayout container;

    /**
     * Built by ExtendedInfoDeliveryInfoLayoutBinding.bind, so the included view must be a
     * LinearLayout and all seven of its views are present once this page is bound.
     */
    @NonNull
    public final ExtendedInfoDeliveryInfoLayoutBinding deliveryInfoLayout;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final ExtendedInfoDetailsView detailsView;

    @NonNull
    public final ExtendedInfoTitleDownloadsLayoutBinding downloadTitleLayout;

    @NonNull
    public final EpisodesView episodesView;

    @NonNull
    public final LikeThisView likeThisView;

    @NonNull
    public final View loadingView;

    @NonNull
    public final ExtendedInfoMoreInfoView moreInfoView;

    @NonNull
    public final ExtendedInfoTitleRecordingLayoutBinding recordingTitleLayout;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final ExtendedInfoTitleLayoutBinding titleLayout;

    /**
     * Private, so bind is the only caller; it calls this only after every lookup and nested bind
     * has returned.
     */
    private ExtendedInfoViewLayoutBinding(@NonNull FrameLayout rootView, @NonNull ExtendedInfoTitleAffinityLayoutBinding affinityTitleLayout, @NonNull ExtendedInfoButtonsLayoutBinding buttonsView, @NonNull ConstraintLayout container, @NonNull ExtendedInfoDeliveryInfoLayoutBinding deliveryInfoLayout, @NonNull TextView descriptionText, @NonNull ExtendedInfoDetailsView detailsView, @NonNull ExtendedInfoTitleDownloadsLayoutBinding downloadTitleLayout, @NonNull EpisodesView episodesView, @NonNull LikeThisView likeThisView, @NonNull View loadingView, @NonNull ExtendedInfoMoreInfoView moreInfoView, @NonNull ExtendedInfoTitleRecordingLayoutBinding recordingTitleLayout, @NonNull NestedScrollView scrollView, @NonNull ExtendedInfoTitleLayoutBinding titleLayout) {
        this.rootView = rootView;
        this.affinityTitleLayout = affinityTitleLayout;
        this.buttonsView = buttonsView;
        this.container = container;
        this.deliveryInfoLayout = deliveryInfoLayout;
        this.descriptionText = descriptionText;
        this.detailsView = detailsView;
        this.downloadTitleLayout = downloadTitleLayout;
        this.episodesView = episodesView;
        this.likeThisView = likeThisView;
        this.loadingView = loadingView;
        this.moreInfoView = moreInfoView;
        this.recordingTitleLayout = recordingTitleLayout;
        this.scrollView = scrollView;
        this.titleLayout = titleLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoViewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the page's FrameLayout root rather than the parent. The root
        // is attached only when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.extended_info_view_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every required view must be found under rootView, or a NullPointerException names the first
     * missing one.
     */
    @NonNull
    public static ExtendedInfoViewLayoutBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup; a break leaves the missing one here for the message.
        int id;
        missingId: {
            id = R.id.affinityTitleLayout;
            // For an included layout this id finds the include's root view, which is then bound by
            // its own binding class.
            View affinityTitleLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (affinityTitleLayoutView == null) {
                break missingId;
            }
            ExtendedInfoTitleAffinityLayoutBinding affinityTitleLayout = ExtendedInfoTitleAffinityLayoutBinding.bind(affinityTitleLayoutView);

            id = R.id.buttonsView;
            View buttonsViewView = ViewBindings.findChildViewById(rootView, id);
            if (buttonsViewView == null) {
                break missingId;
            }
            ExtendedInfoButtonsLayoutBinding buttonsView = ExtendedInfoButtonsLayoutBinding.bind(buttonsViewView);

            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.deliveryInfoLayout;
            View deliveryInfoLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (deliveryInfoLayoutView == null) {
                break missingId;
            }
            // Runs before the next lookup. It casts the found view to LinearLayout and throws its
            // own NullPointerException for any of its seven views that is absent. That exception
            // leaves this method directly, so its message names the inner view, not an id of this
            // page.
            ExtendedInfoDeliveryInfoLayoutBinding deliveryInfoLayout = ExtendedInfoDeliveryInfoLayoutBinding.bind(deliveryInfoLayoutView);

            id = R.id.descriptionText;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.detailsView;
            ExtendedInfoDetailsView detailsView = ViewBindings.findChildViewById(rootView, id);
            if (detailsView == null) {
                break missingId;
            }

            id = R.id.downloadTitleLayout;
            View downloadTitleLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (downloadTitleLayoutView == null) {
                break missingId;
            }
            // Same pattern: the view with id downloadTitleLayout must be a LinearLayout holding
            // the two expired and two failed status views, or the nested bind throws here.
            ExtendedInfoTitleDownloadsLayoutBinding downloadTitleLayout = ExtendedInfoTitleDownloadsLayoutBinding.bind(downloadTitleLayoutView);

            id = R.id.episodesView;
            EpisodesView episodesView = ViewBindings.findChildViewById(rootView, id);
            if (episodesView == null) {
                break missingId;
            }

            id = R.id.likeThisView;
            LikeThisView likeThisView = ViewBindings.findChildViewById(rootView, id);
            if (likeThisView == null) {
                break missingId;
            }

            id = R.id.loadingView;
            View loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.moreInfoView;
            ExtendedInfoMoreInfoView moreInfoView = ViewBindings.findChildViewById(rootView, id);
            if (moreInfoView == null) {
                break missingId;
            }

            id = R.id.recordingTitleLayout;
            View recordingTitleLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (recordingTitleLayoutView == null) {
                break missingId;
            }
            // The included recording layout must hold all four recording views; otherwise its bind
            // throws before scrollView is looked up.
            ExtendedInfoTitleRecordingLayoutBinding recordingTitleLayout = ExtendedInfoTitleRecordingLayoutBinding.bind(recordingTitleLayoutView);

            id = R.id.scrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.titleLayout;
            View titleLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (titleLayoutView == null) {
                break missingId;
            }
            // Last lookup. The included title layout must contain episodeTitle, seriesTitle and
            // title.
            ExtendedInfoTitleLayoutBinding titleLayout = ExtendedInfoTitleLayoutBinding.bind(titleLayoutView);

            // Reached only when all eight direct views and six nested holders are in hand.
            return new ExtendedInfoViewLayoutBinding((FrameLayout) rootView, affinityTitleLayout, buttonsView, container, deliveryInfoLayout, descriptionText, detailsView, downloadTitleLayout, episodesView, likeThisView, loadingView, moreInfoView, recordingTitleLayout, scrollView, titleLayout);
        }
        // Example: if every view up to descriptionText is found but detailsView is absent, id is
        // R.id.detailsView here and the message ends with that id's full resource name. Views
        // later in the order, such as episodesView, are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
