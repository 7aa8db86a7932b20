/*
 * Looks up all 25 views of the extended info buttons layout under one root and keeps them in final
 * fields. inflate inflates extended_info_buttons_layout, attaches it if asked, and passes the root
 * to bind. bind may also be called directly on a root inflated elsewhere. bind either finds every
 * view and returns a binding or throws, so a caller never gets a binding with some fields unset.
 * Any layout change that renames, drops or retypes one of these views must be matched here, as
 * every one is required.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of extended_info_buttons_layout: the action buttons of the content details page (watch, rent, download, record, rate, save ...).
 */
public final class ExtendedInfoButtonsLayoutBinding implements ViewBinding {
    /**
     * Held privately and returned by getRoot as a LinearLayout, narrowing ViewBinding's View
     * return type so callers need no cast; it is the same view that bind received.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button alertButton;

    @NonNull
    public final Button bookmarkButton;

    @NonNull
    public final Button cancelDownloadButton;

    @NonNull
    public final Button catalogButton;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final Button deleteButton;

    /**
     * dislikeButton is a LinearLayout rather than a Button, as are likeButton and saveButton, so
     * Button methods such as setText are not available on these three fields.
     */
    @NonNull
    public final LinearLayout dislikeButton;

    /**
     * Found by its own id anywhere under the root, like every other field, not by searching inside
     * dislikeButton; the same holds for likeIcon, wishlistIcon and wishlistLabel.
     */
    @NonNull
    public final ImageView dislikeIcon;

    @NonNull
    public final Button downloadButton;

    @NonNull
    public final Button historyButton;

    @NonNull
    public final LinearLayout likeButton;

    @NonNull
    public final ImageView likeIcon;

    @NonNull
    public final Button loginButton;

    @NonNull
    public final Button moreOptionsButton;

    @NonNull
    public final Button optionalButton;

    @NonNull
    public final Button purchaseButton;

    @NonNull
    public final Button removeButton;

    @NonNull
    public final Button rentButton;

    @NonNull
    public final Button restartButton;

    @NonNull
    public final LinearLayout saveButton;

    @NonNull
    public final Button secondaryActionButton;

    @NonNull
    public final Button switchButton;

    @NonNull
    public final Button watchButton;

    @NonNull
    public final ImageView wishlistIcon;

    @NonNull
    public final TextView wishlistLabel;

    private ExtendedInfoButtonsLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button alertButton, @NonNull Button bookmarkButton, @NonNull Button cancelDownloadButton, @NonNull Button catalogButton, @NonNull Button confirmButton, @NonNull Button deleteButton, @NonNull LinearLayout dislikeButton, @NonNull ImageView dislikeIcon, @NonNull Button downloadButton, @NonNull Button historyButton, @NonNull LinearLayout likeButton, @NonNull ImageView likeIcon, @NonNull Button loginButton, @NonNull Button moreOptionsButton, @NonNull Button optionalButton, @NonNull Button purchaseButton, @NonNull Button removeButton, @NonNull Button rentButton, @NonNull Button restartButton, @NonNull LinearLayout saveButton, @NonNull Button secondaryActionButton, @NonNull Button switchButton, @NonNull Button watchButton, @NonNull ImageView wishlistIcon, @NonNull TextView wishlistLabel) {
        this.rootView = rootView;
        this.alertButton = alertButton;
        this.bookmarkButton = bookmarkButton;
        this.cancelDownloadButton = cancelDownloadButton;
        this.catalogButton = catalogButton;
        this.confirmButton = confirmButton;
        this.deleteButton = deleteButton;
        this.dislikeButton = dislikeButton;
        this.dislikeIcon = dislikeIcon;
        this.downloadButton = downloadButton;
        this.historyButton = historyButton;
        this.likeButton = likeButton;
        this.likeIcon = likeIcon;
        this.loginButton = loginButton;
        this.moreOptionsButton = moreOptionsButton;
        this.optionalButton = optionalButton;
        this.purchaseButton = purchaseButton;
        this.removeButton = removeButton;
        this.rentButton = rentButton;
        this.restartButton = restartButton;
        this.saveButton = saveButton;
        this.secondaryActionButton = secondaryActionButton;
        this.switchButton = switchButton;
        this.watchButton = watchButton;
        this.wishlistIcon = wishlistIcon;
        this.wishlistLabel = wishlistLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): the root gets no layout params from a parent and is
     * not attached.
     */
    @NonNull
    public static ExtendedInfoButtonsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoButtonsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater returning the inflated root rather than the parent,
        // which bind needs; the parent, if given, still supplies the root's layout params.
        // Attaching is done by addView, which throws NullPointerException if attachToParent is
        // true and parent is null.
        View root = inflater.inflate(R.layout.extended_info_buttons_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Because bind runs after addView, a root missing one of the views is already attached
        // when the exception is thrown.
        return bind(root);
    }

    /**
     * Every required view must be found under rootView, or a NullPointerException names the first
     * missing one.
     */
    @NonNull
    public static ExtendedInfoButtonsLayoutBinding bind(@NonNull View rootView) {
        // id is written before each of the 25 lookups so a break leaves the failing id in it. The
        // lookups run in alphabetical order of id names, so for a layout lacking both watchButton
        // and alertButton, the message names alertButton, the first one checked.
        int id;
        missingId: {
            id = R.id.alertButton;
            Button alertButton = ViewBindings.findChildViewById(rootView, id);
            if (alertButton == null) {
                break missingId;
            }

            id = R.id.bookmarkButton;
            Button bookmarkButton = ViewBindings.findChildViewById(rootView, id);
            if (bookmarkButton == null) {
                break missingId;
            }

            id = R.id.cancelDownloadButton;
            Button cancelDownloadButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelDownloadButton == null) {
                break missingId;
            }

            id = R.id.catalogButton;
            Button catalogButton = ViewBindings.findChildViewById(rootView, id);
            if (catalogButton == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.deleteButton;
            Button deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.dislikeButton;
            // The generic lookup casts to the declared type at this assignment, so a view with
            // this id that is not a LinearLayout throws ClassCastException here rather than
            // reaching the missing-view message.
            LinearLayout dislikeButton = ViewBindings.findChildViewById(rootView, id);
            if (dislikeButton == null) {
                break missingId;
            }

            id = R.id.dislikeIcon;
            ImageView dislikeIcon = ViewBindings.findChildViewById(rootView, id);
            if (dislikeIcon == null) {
                break missingId;
            }

            id = R.id.downloadButton;
            Button downloadButton = ViewBindings.findChildViewById(rootView, id);
            if (downloadButton == null) {
                break missingId;
            }

            id = R.id.historyButton;
            Button historyButton = ViewBindings.findChildViewById(rootView, id);
            if (historyButton == null) {
                break missingId;
            }

            id = R.id.likeButton;
            LinearLayout likeButton = ViewBindings.findChildViewById(rootView, id);
            if (likeButton == null) {
                break missingId;
            }

            id = R.id.likeIcon;
            ImageView likeIcon = ViewBindings.findChildViewById(rootView, id);
            if (likeIcon == null) {
                break missingId;
            }

            id = R.id.loginButton;
            Button loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.moreOptionsButton;
            Button moreOptionsButton = ViewBindings.findChildViewById(rootView, id);
            if (moreOptionsButton == null) {
                break missingId;
            }

            id = R.id.optionalButton;
            Button optionalButton = ViewBindings.findChildViewById(rootView, id);
            if (optionalButton == null) {
                break missingId;
            }

            id = R.id.purchaseButton;
            Button purchaseButton = ViewBindings.findChildViewById(rootView, id);
            if (purchaseButton == null) {
                break missingId;
            }

            id = R.id.removeButton;
            Button removeButton = ViewBindings.findChildViewById(rootView, id);
            if (removeButton == null) {
                break missingId;
            }

            id = R.id.rentButton;
            Button rentButton = ViewBindings.findChildViewById(rootView, id);
            if (rentButton == null) {
                break missingId;
            }

            id = R.id.restartButton;
            Button restartButton = ViewBindings.findChildViewById(rootView, id);
            if (restartButton == null) {
                break missingId;
            }

            id = R.id.saveButton;
            LinearLayout saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.secondaryActionButton;
            Button secondaryActionButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryActionButton == null) {
                break missingId;
            }

            id = R.id.switchButton;
            Button switchButton = ViewBindings.findChildViewById(rootView, id);
            if (switchButton == null) {
                break missingId;
            }

            id = R.id.watchButton;
            Button watchButton = ViewBindings.findChildViewById(rootView, id);
            if (watchButton == null) {
                break missingId;
            }

            id = R.id.wishlistIcon;
            ImageView wishlistIcon = ViewBindings.findChildViewById(rootView, id);
            if (wishlistIcon == null) {
                break missingId;
            }

            id = R.id.wishlistLabel;
            TextView wishlistLabel = ViewBindings.findChildViewById(rootView, id);
            if (wishlistLabel == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all 25 lookups succeed, so a root of
            // another type fails here with ClassCastException even when every view is present.
            return new ExtendedInfoButtonsLayoutBinding((LinearLayout) rootView, alertButton, bookmarkButton, cancelDownloadButton, catalogButton, confirmButton, deleteButton, dislikeButton, dislikeIcon, downloadButton, historyButton, likeButton, likeIcon, loginButton, moreOptionsButton, optionalButton, purchaseButton, removeButton, rentButton, restartButton, saveButton, secondaryActionButton, switchButton, watchButton, wishlistIcon, wishlistLabel);
        }
        // Reached only through a break; getResourceName converts the integer id into its resource
        // name so the message names the view, for example the name of R.id.wishlistLabel when only
        // that last lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
