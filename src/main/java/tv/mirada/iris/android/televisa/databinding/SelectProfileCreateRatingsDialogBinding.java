/*
 * Binds the rating-choice dialog: a LinearLayout root, a title and four buttons. The private
 * constructor is reached only through bind. bind tries each id in turn inside a labeled block, and
 * the first miss jumps past the return to a throw that names that id.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of select_profile_create_ratings_dialog: the title and the four rating buttons.
 */
public final class SelectProfileCreateRatingsDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonFirst;

    @NonNull
    public final Button buttonFourth;

    @NonNull
    public final Button buttonSecond;

    @NonNull
    public final Button buttonThird;

    @NonNull
    public final TextView ratingsDialogTitle;

    /**
     * Parameters follow the ids' alphabetical order, so fourth comes right after first. All four
     * are Button, so a call written in on-screen order would still compile but put the buttons in
     * the wrong fields.
     */
    private SelectProfileCreateRatingsDialogBinding(@NonNull LinearLayout rootView,
            @NonNull Button buttonFirst,
            @NonNull Button buttonFourth,
            @NonNull Button buttonSecond,
            @NonNull Button buttonThird,
            @NonNull TextView ratingsDialogTitle) {
        this.rootView = rootView;
        this.buttonFirst = buttonFirst;
        this.buttonFourth = buttonFourth;
        this.buttonSecond = buttonSecond;
        this.buttonThird = buttonThird;
        this.ratingsDialogTitle = ratingsDialogTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static SelectProfileCreateRatingsDialogBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it still holds the id that was not found.
        int id;
        missingId: {
            // Lookups run first, fourth, second, third, title. With several views missing, only
            // the first in this order is reported: a dialog lacking the second and third buttons
            // reports the second.
            id = R.id.buttonFirst;
            Button buttonFirst = ViewBindings.findChildViewById(rootView, id);
            if (buttonFirst == null) {
                break missingId;
            }

            id = R.id.buttonFourth;
            Button buttonFourth = ViewBindings.findChildViewById(rootView, id);
            if (buttonFourth == null) {
                break missingId;
            }

            id = R.id.buttonSecond;
            Button buttonSecond = ViewBindings.findChildViewById(rootView, id);
            if (buttonSecond == null) {
                break missingId;
            }

            id = R.id.buttonThird;
            Button buttonThird = ViewBindings.findChildViewById(rootView, id);
            if (buttonThird == null) {
                break missingId;
            }

            id = R.id.ratingsDialogTitle;
            TextView ratingsDialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (ratingsDialogTitle == null) {
                break missingId;
            }

            // The root cast runs only after every lookup succeeds; a root that is not a
            // LinearLayout then fails with ClassCastException.
            return new SelectProfileCreateRatingsDialogBinding((LinearLayout) rootView, buttonFirst, buttonFourth, buttonSecond, buttonThird, ratingsDialogTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
