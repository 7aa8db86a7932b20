/*
 * Binds the home toolbar layout: a ConstraintLayout root and seven children, among them the
 * project's ToolbarButtonsView. Both inflate methods create the layout and pass it to bind. bind
 * looks the children up in alphabetical order of their ids and throws naming the first one
 * missing. The root is exposed through both getRoot and the toolbarArea field, which hold the same
 * object.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.screens.toolbar.ToolbarButtonsView;

/**
 * The views of toolbar_view: the home pages' toolbar with its background, status bar veil, logo,
 * title, back and menu buttons and the buttons view.
 */
public final class ToolbarViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView appLogo;

    @NonNull
    public final ImageButton backButton;

    /**
     * An id match on a view of another class gives ClassCastException in bind rather than the
     * missing-view message.
     */
    @NonNull
    public final ToolbarButtonsView buttonsView;

    @NonNull
    public final ImageButton menuButton;

    @NonNull
    public final View statusBarVeil;

    @NonNull
    public final View toolbarBackground;

    @NonNull
    public final TextView toolbarTitle;

    /** The toolbar's whole area: the layout's root. */
    @NonNull
    public final ConstraintLayout toolbarArea;

    private ToolbarViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView appLogo, @NonNull ImageButton backButton, @NonNull ToolbarButtonsView buttonsView, @NonNull ImageButton menuButton, @NonNull View statusBarVeil, @NonNull View toolbarBackground, @NonNull TextView toolbarTitle) {
        this.rootView = rootView;
        this.appLogo = appLogo;
        this.backButton = backButton;
        this.buttonsView = buttonsView;
        this.menuButton = menuButton;
        this.statusBarVeil = statusBarVeil;
        this.toolbarBackground = toolbarBackground;
        this.toolbarTitle = toolbarTitle;
        // Aliases the root rather than looking it up, so toolbarArea and getRoot() always return
        // the same layout.
        this.toolbarArea = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the root gets no LayoutParams from a parent and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent so the root's layout_ attributes become LayoutParams for it, but
        // never attaches here; the addView below does that when asked. With attachToParent true,
        // parent must be non-null, since addView is called on it.
        View root = inflater.inflate(R.layout.toolbar_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static ToolbarViewBinding bind(@NonNull View rootView) {
        // Keeps the id of the lookup in progress, so a break reports exactly the view not found.
        // Example: with menuButton missing, the message names menuButton, and statusBarVeil and
        // the later views are never tried.
        int id;
        missingId: {
            id = R.id.appLogo;
            ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
            if (appLogo == null) {
                break missingId;
            }

            id = R.id.backButton;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.buttonsView;
            ToolbarButtonsView buttonsView = ViewBindings.findChildViewById(rootView, id);
            if (buttonsView == null) {
                break missingId;
            }

            id = R.id.menuButton;
            ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
            if (menuButton == null) {
                break missingId;
            }

            id = R.id.statusBarVeil;
            View statusBarVeil = ViewBindings.findChildViewById(rootView, id);
            if (statusBarVeil == null) {
                break missingId;
            }

            id = R.id.toolbarBackground;
            View toolbarBackground = ViewBindings.findChildViewById(rootView, id);
            if (toolbarBackground == null) {
                break missingId;
            }

            id = R.id.toolbarTitle;
            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitle == null) {
                break missingId;
            }

            // The ConstraintLayout cast happens only after all seven lookups succeed.
            return new ToolbarViewBinding((ConstraintLayout) rootView, appLogo, backButton, buttonsView, menuButton, statusBarVeil, toolbarBackground, toolbarTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
