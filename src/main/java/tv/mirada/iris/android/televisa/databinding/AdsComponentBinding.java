/*
 * Binds the ads_component layout's FrameLayout root and its two required children into typed
 * fields, so callers reach the banner view and its indicator without their own lookups. bind fails
 * fast if either child is absent.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.screens.elements.ads.CircleIndicator;
import tv.mirada.iris.uiframework.components.ads.BannerTriptychView;

/**
 * The views of ads_component: the banners and the dots that tell which one is shown.
 */
public final class AdsComponentBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CircleIndicator adsIndicator;

    @NonNull
    public final BannerTriptychView bannerTriptychView;

    private AdsComponentBinding(@NonNull FrameLayout rootView, @NonNull CircleIndicator adsIndicator,
            @NonNull BannerTriptychView bannerTriptychView) {
        this.rootView = rootView;
        this.adsIndicator = adsIndicator;
        this.bannerTriptychView = bannerTriptychView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdsComponentBinding bind(@NonNull View rootView) {
        // Both children are looked up before any check, so that the message below can name
        // whichever one is missing.
        CircleIndicator adsIndicator = ViewBindings.findChildViewById(rootView, R.id.adsIndicator);
        BannerTriptychView bannerTriptychView = ViewBindings.findChildViewById(rootView, R.id.bannerTriptychView);
        if (adsIndicator == null || bannerTriptychView == null) {
            // If both children are missing, the ternary picks adsIndicator's id, so only that one
            // is named; bannerTriptychView is named only when the indicator was found.
            String missingId = rootView.getResources().getResourceName(
                    adsIndicator == null ? R.id.adsIndicator : R.id.bannerTriptychView);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // rootView must itself be a FrameLayout, or this cast throws ClassCastException.
        return new AdsComponentBinding((FrameLayout) rootView, adsIndicator, bannerTriptychView);
    }
}
