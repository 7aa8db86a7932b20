/*
 * Wraps an already inflated debug-info layout, whose root must be a ScrollView, and exposes its
 * debug text view. The constructor is private, so bind is the only way to build one.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of fragment_debug_info: the debug text, in a scroll view.
 */
public final class FragmentDebugInfoBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView debugText;

    private FragmentDebugInfoBinding(@NonNull ScrollView rootView, @NonNull TextView debugText) {
        this.rootView = rootView;
        this.debugText = debugText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDebugInfoBinding bind(@NonNull View rootView) {
        // This is set before each lookup, so after a break it still holds the ID that was not
        // found. The message after the block reads it.
        int id;
        missingId: {
            id = R.id.debug_text;
            TextView debugText = ViewBindings.findChildViewById(rootView, id);
            if (debugText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ScrollView.
            return new FragmentDebugInfoBinding((ScrollView) rootView, debugText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
