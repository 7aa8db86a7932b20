/*
 * Binds an inflated EPG layout by finding twelve views beneath a FrameLayout root and keeping them
 * in public final fields for the screen's code. bind is the only entry point. It looks the views
 * up one at a time in a fixed order and returns a binding only when all are present, so a holder
 * never sees a null view. The root itself is kept privately and handed back through getRoot.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.androidcomponents.common.SelectorView;
import tv.mirada.iris.screens.tvepg.view.EPGViewImpl;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of fragment_epg: the guide grid, its channel list and time period selectors, the now
 * and tonight buttons, the channel search, the catch-up arrow, the error view and the spinner.
 */
public final class FragmentEpgBinding implements ViewBinding {
    /**
     * The layout's root, returned by getRoot. Every child field is found beneath it.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final EPGViewImpl epgView;

    @NonNull
    public final SelectorView channelSelector;

    @NonNull
    public final SelectorView timePeriodSelector;

    @NonNull
    public final Button nowButton;

    @NonNull
    public final Button tonightButton;

    @NonNull
    public final AutoCompleteTextView channelSearch;

    @NonNull
    public final ImageView channelCatchupArrow;

    @NonNull
    public final LinearLayout errorView;

    @NonNull
    public final ImageView errorMessageImageView;

    @NonNull
    public final TextView errorMessageTextView;

    @NonNull
    public final TextView errorCodeTextView;

    @NonNull
    public final ProgressBar loadingMainLayoutSpinner;

    /**
     * Private, so an instance exists only after bind has checked each argument for null.
     */
    private FragmentEpgBinding(@NonNull FrameLayout rootView,
            @NonNull EPGViewImpl epgView,
            @NonNull SelectorView channelSelector,
            @NonNull SelectorView timePeriodSelector,
            @NonNull Button nowButton,
            @NonNull Button tonightButton,
            @NonNull AutoCompleteTextView channelSearch,
            @NonNull ImageView channelCatchupArrow,
            @NonNull LinearLayout errorView,
            @NonNull ImageView errorMessageImageView,
            @NonNull TextView errorMessageTextView,
            @NonNull TextView errorCodeTextView,
            @NonNull ProgressBar loadingMainLayoutSpinner) {
        this.rootView = rootView;
        this.epgView = epgView;
        this.channelSelector = channelSelector;
        this.timePeriodSelector = timePeriodSelector;
        this.nowButton = nowButton;
        this.tonightButton = tonightButton;
        this.channelSearch = channelSearch;
        this.channelCatchupArrow = channelCatchupArrow;
        this.errorView = errorView;
        this.errorMessageImageView = errorMessageImageView;
        this.errorMessageTextView = errorMessageTextView;
        this.errorCodeTextView = errorCodeTextView;
        this.loadingMainLayoutSpinner = loadingMainLayoutSpinner;
    }

    /**
     * Returns the same root instance on each call, and no lookup is repeated.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static FragmentEpgBinding bind(@NonNull View rootView) {
        // Left unassigned here. Every path that breaks out of the block assigns it first, which
        // Java's definite-assignment rule needs before the message is built.
        int id;
        // A labelled block lets any failed lookup jump straight to the error code with a single
        // break, without nested ifs or a second flag.
        missingId: {
            // The order of these lookups decides which ID is reported. If both nowButton and
            // errorView are missing, the break happens at nowButton, so only that one is named.
            id = R.id.epgView;
            EPGViewImpl epgView = ViewBindings.findChildViewById(rootView, id);
            if (epgView == null) {
                break missingId;
            }

            id = R.id.channelSelector;
            SelectorView channelSelector = ViewBindings.findChildViewById(rootView, id);
            if (channelSelector == null) {
                break missingId;
            }

            id = R.id.timePeriodSelector;
            SelectorView timePeriodSelector = ViewBindings.findChildViewById(rootView, id);
            if (timePeriodSelector == null) {
                break missingId;
            }

            id = R.id.nowButton;
            Button nowButton = ViewBindings.findChildViewById(rootView, id);
            if (nowButton == null) {
                break missingId;
            }

            id = R.id.tonightButton;
            Button tonightButton = ViewBindings.findChildViewById(rootView, id);
            if (tonightButton == null) {
                break missingId;
            }

            id = R.id.channelSearch;
            AutoCompleteTextView channelSearch = ViewBindings.findChildViewById(rootView, id);
            if (channelSearch == null) {
                break missingId;
            }

            id = R.id.channelCatchupArrow;
            ImageView channelCatchupArrow = ViewBindings.findChildViewById(rootView, id);
            if (channelCatchupArrow == null) {
                break missingId;
            }

            id = R.id.errorView;
            LinearLayout errorView = ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }

            id = R.id.errorMessageImageView;
            ImageView errorMessageImageView = ViewBindings.findChildViewById(rootView, id);
            if (errorMessageImageView == null) {
                break missingId;
            }

            id = R.id.errorMessageTextView;
            TextView errorMessageTextView = ViewBindings.findChildViewById(rootView, id);
            if (errorMessageTextView == null) {
                break missingId;
            }

            id = R.id.errorCodeTextView;
            TextView errorCodeTextView = ViewBindings.findChildViewById(rootView, id);
            if (errorCodeTextView == null) {
                break missingId;
            }

            id = R.id.loadingMainLayoutSpinner;
            ProgressBar loadingMainLayoutSpinner = ViewBindings.findChildViewById(rootView, id);
            if (loadingMainLayoutSpinner == null) {
                break missingId;
            }

            // The root is cast to FrameLayout with no check. A layout whose root is another type
            // fails here with ClassCastException, after all twelve lookups have passed.
            return new FragmentEpgBinding((FrameLayout) rootView, epgView, channelSelector, timePeriodSelector, nowButton, tonightButton, channelSearch, channelCatchupArrow, errorView, errorMessageImageView, errorMessageTextView, errorCodeTextView, loadingMainLayoutSpinner);
        }
        // getResourceName turns the numeric ID into its full name in package:type/entry form, so
        // the message ends in id/ followed by the view's ID name, such as id/channelSearch.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers see a plain NullPointerException for any missing view, and nothing here catches
        // it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
