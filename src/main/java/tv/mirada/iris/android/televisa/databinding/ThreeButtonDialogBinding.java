/*
 * Binds the three-button dialog with a PIN field: a LinearLayout root, a title, a subtitle, a text
 * field and three buttons. inflate creates the layout without a parent and hands it to bind. bind
 * looks the six children up in order and either builds the binding or throws naming the first id
 * it could not find.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of three_button_dialog: title, subtitle, the PIN field and the three buttons.
 */
public final class ThreeButtonDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonFirst;

    @NonNull
    public final Button buttonSecond;

    @NonNull
    public final Button buttonThird;

    @NonNull
    public final EditText editTextPin;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    private ThreeButtonDialogBinding(@NonNull LinearLayout rootView,
            @NonNull Button buttonFirst,
            @NonNull Button buttonSecond,
            @NonNull Button buttonThird,
            @NonNull EditText editTextPin,
            @NonNull TextView subtitle,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.buttonFirst = buttonFirst;
        this.buttonSecond = buttonSecond;
        this.buttonThird = buttonThird;
        this.editTextPin = editTextPin;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent, so the root's layout_ attributes produce no LayoutParams and
     * whoever adds the view must supply them. The false flag has no effect without a parent.
     */
    @NonNull
    public static ThreeButtonDialogBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.three_button_dialog, null, false);
        return bind(root);
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static ThreeButtonDialogBinding bind(@NonNull View rootView) {
        // Records the id under test; a break leaves it naming the missing view for the message
        // below.
        int id;
        missingId: {
            id = R.id.buttonFirst;
            Button buttonFirst = ViewBindings.findChildViewById(rootView, id);
            if (buttonFirst == null) {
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

            // The PIN field is required like the buttons: a layout without R.id.editTextPin fails
            // here, and subtitle and title are never tried.
            id = R.id.editTextPin;
            EditText editTextPin = ViewBindings.findChildViewById(rootView, id);
            if (editTextPin == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when all six lookups found a view; the LinearLayout cast then fails
            // with ClassCastException for any other root type.
            return new ThreeButtonDialogBinding((LinearLayout) rootView, buttonFirst, buttonSecond, buttonThird, editTextPin, subtitle, title);
        }
        // Converts the failing int id to its resource name. For example, when only the title is
        // absent, the message carries the resource name of R.id.title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
