/*
 * Gathers the log-in form's fields, buttons and logo views under one LinearLayout root. Two
 * inflate overloads build the layout and pass it to bind; the one-argument form inflates with no
 * parent and no attaching, so the root gets no layout parameters from a parent. bind finds all
 * eight children in a fixed order and constructs the binding only if each is present. The binding
 * keeps references to the views it was given and never looks them up again, so it must be rebuilt
 * if the view tree is replaced.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of layout_login_buttons: the log-in form and the buttons around it. The log-in screen
 * binds it from its own root, which includes this layout, so rootView is the view it was bound
 * from.
 */
public final class LayoutLoginButtonsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button accountLoginButton;

    @NonNull
    public final Button biometricLoginButton;

    @NonNull
    public final LinearLayout editFormBox;

    @NonNull
    public final EditText editTextPassword;

    @NonNull
    public final EditText editTextUser;

    @NonNull
    public final TextView logoPrompt;

    @NonNull
    public final View logoSpace;

    @NonNull
    public final TextView passForgottenButton;

    /**
     * Private; bind is the only caller and passes views it has already checked.
     */
    private LayoutLoginButtonsBinding(@NonNull LinearLayout rootView,
            @NonNull Button accountLoginButton, @NonNull Button biometricLoginButton,
            @NonNull LinearLayout editFormBox, @NonNull EditText editTextPassword,
            @NonNull EditText editTextUser, @NonNull TextView logoPrompt, @NonNull View logoSpace,
            @NonNull TextView passForgottenButton) {
        this.rootView = rootView;
        this.accountLoginButton = accountLoginButton;
        this.biometricLoginButton = biometricLoginButton;
        this.editFormBox = editFormBox;
        this.editTextPassword = editTextPassword;
        this.editTextUser = editTextUser;
        this.logoPrompt = logoPrompt;
        this.logoSpace = logoSpace;
        this.passForgottenButton = passForgottenButton;
    }

    /**
     * Returns the view bind received, cast to LinearLayout, not a view created here.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): with a null parent the root is not attached and no
     * parent layout parameters are applied.
     */
    @NonNull
    public static LayoutLoginButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, as addView is called on it.
     */
    @NonNull
    public static LayoutLoginButtonsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed even when attaching, because inflating with attachToRoot true would
        // return the parent rather than the layout's root; the root is added below instead and the
        // binding is built from it.
        View root = inflater.inflate(R.layout.layout_login_buttons, parent, false);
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
    public static LayoutLoginButtonsBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it holds the id that was not found.
        int id;
        missingId: {
            id = R.id.account_login_button;
            // findChildViewById searches the descendants of rootView only, not rootView itself.
            Button accountLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (accountLoginButton == null) {
                break missingId;
            }

            id = R.id.biometric_login_button;
            Button biometricLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (biometricLoginButton == null) {
                break missingId;
            }

            id = R.id.edit_form_box;
            LinearLayout editFormBox = ViewBindings.findChildViewById(rootView, id);
            if (editFormBox == null) {
                break missingId;
            }

            // Example of the order: if both the password and user fields are absent,
            // edit_text_password is checked first, so it is the one named in the exception.
            id = R.id.edit_text_password;
            EditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
            if (editTextPassword == null) {
                break missingId;
            }

            id = R.id.edit_text_user;
            EditText editTextUser = ViewBindings.findChildViewById(rootView, id);
            if (editTextUser == null) {
                break missingId;
            }

            id = R.id.logo_prompt;
            TextView logoPrompt = ViewBindings.findChildViewById(rootView, id);
            if (logoPrompt == null) {
                break missingId;
            }

            id = R.id.logo_space;
            View logoSpace = ViewBindings.findChildViewById(rootView, id);
            if (logoSpace == null) {
                break missingId;
            }

            id = R.id.pass_forgotten_button;
            TextView passForgottenButton = ViewBindings.findChildViewById(rootView, id);
            if (passForgottenButton == null) {
                break missingId;
            }

            // rootView must be a LinearLayout or this cast throws ClassCastException.
            return new LayoutLoginButtonsBinding((LinearLayout) rootView, accountLoginButton,
                    biometricLoginButton, editFormBox, editTextPassword, editTextUser, logoPrompt,
                    logoSpace, passForgottenButton);
        }
        // getResourceName gives the id in package:id/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
