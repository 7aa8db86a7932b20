/*
 * Inflates or wraps a log-in layout whose root is a LinearLayout and collects seven of its views:
 * the form group, two log-in buttons, three TextViews for privacy policy, registration and terms
 * of use, and the version label. Both inflate overloads end in bind. bind checks each view for
 * null in a fixed order before the binding is built, so the public fields are never null once an
 * instance exists.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of fragment_login_handheld that the log-in screen uses. The form fields come in
 * through the included layout_login_buttons (LayoutLoginButtonsBinding).
 */
public final class FragmentLoginHandheldBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout formGroup;

    @NonNull
    public final Button loginButton;

    @NonNull
    public final Button manualLoginButton;

    @NonNull
    public final TextView privacyPolicy;

    @NonNull
    public final TextView registerLinkLogin;

    @NonNull
    public final TextView termsOfUse;

    @NonNull
    public final TextView versionName;

    private FragmentLoginHandheldBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout formGroup, @NonNull Button loginButton,
            @NonNull Button manualLoginButton, @NonNull TextView privacyPolicy,
            @NonNull TextView registerLinkLogin, @NonNull TextView termsOfUse,
            @NonNull TextView versionName) {
        this.rootView = rootView;
        this.formGroup = formGroup;
        this.loginButton = loginButton;
        this.manualLoginButton = manualLoginButton;
        this.privacyPolicy = privacyPolicy;
        this.registerLinkLogin = registerLinkLogin;
        this.termsOfUse = termsOfUse;
        this.versionName = versionName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoginHandheldBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout is inflated detached and without parent layout params, and
        // the caller must add the root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLoginHandheldBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, even when there is a parent, so the parent
        // only supplies layout params. Attaching is done by addView below, which means bind always
        // receives the layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_login_handheld, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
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
    public static FragmentLoginHandheldBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up, so after a break it names the view that was missing.
        int id;
        missingId: {
            // Lookups run in a fixed order and stop at the first miss. If both login_button and
            // version_name are absent, only login_button is reported.
            id = R.id.form_group;
            LinearLayout formGroup = ViewBindings.findChildViewById(rootView, id);
            if (formGroup == null) {
                break missingId;
            }

            id = R.id.login_button;
            Button loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.manual_login_button;
            Button manualLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (manualLoginButton == null) {
                break missingId;
            }

            id = R.id.privacy_policy;
            TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
            if (privacyPolicy == null) {
                break missingId;
            }

            id = R.id.register_link_login;
            TextView registerLinkLogin = ViewBindings.findChildViewById(rootView, id);
            if (registerLinkLogin == null) {
                break missingId;
            }

            id = R.id.terms_of_use;
            TextView termsOfUse = ViewBindings.findChildViewById(rootView, id);
            if (termsOfUse == null) {
                break missingId;
            }

            id = R.id.version_name;
            TextView versionName = ViewBindings.findChildViewById(rootView, id);
            if (versionName == null) {
                break missingId;
            }

            // The unchecked cast requires the layout's root to be a LinearLayout. Any other root
            // type throws ClassCastException here.
            return new FragmentLoginHandheldBinding((LinearLayout) rootView, formGroup, loginButton,
                    manualLoginButton, privacyPolicy, registerLinkLogin, termsOfUse, versionName);
        }
        // getResourceName yields the full resource name of the missing ID for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
