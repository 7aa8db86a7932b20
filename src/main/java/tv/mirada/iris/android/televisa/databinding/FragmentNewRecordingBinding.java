/*
 * Inflates or wraps a new-recording layout with a LinearLayout root and gathers its title, name
 * field and four buttons into public final fields. inflate always inflates detached, attaches by
 * hand when asked and then calls bind. bind finds the six views in a fixed order and builds the
 * binding only when none is missing; otherwise it throws a NullPointerException naming the first
 * absent ID.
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
 * The views of fragment_new_recording: the screen's title, the recording's name field and the
 * channel, start, duration and save buttons.
 */
public final class FragmentNewRecordingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView newRecordingTitle;

    /**
     * An EditText, the only editable view here.
     */
    @NonNull
    public final EditText newRecordingName;

    @NonNull
    public final Button newRecordingChannelButton;

    @NonNull
    public final Button newRecordingStartButton;

    @NonNull
    public final Button newRecordingDurationButton;

    @NonNull
    public final Button newRecordingSaveButton;

    /**
     * Private, so every instance comes from bind and holds six non-null views.
     */
    private FragmentNewRecordingBinding(@NonNull LinearLayout rootView,
            @NonNull TextView newRecordingTitle,
            @NonNull EditText newRecordingName,
            @NonNull Button newRecordingChannelButton,
            @NonNull Button newRecordingStartButton,
            @NonNull Button newRecordingDurationButton,
            @NonNull Button newRecordingSaveButton) {
        this.rootView = rootView;
        this.newRecordingTitle = newRecordingTitle;
        this.newRecordingName = newRecordingName;
        this.newRecordingChannelButton = newRecordingChannelButton;
        this.newRecordingStartButton = newRecordingStartButton;
        this.newRecordingDurationButton = newRecordingDurationButton;
        this.newRecordingSaveButton = newRecordingSaveButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNewRecordingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflater from returning the parent, so bind gets the layout's
        // own root. The parent still supplies layout params.
        View root = inflater.inflate(R.layout.fragment_new_recording, parent, false);
        // With attachToParent true and a null parent, addView throws NullPointerException.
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
    public static FragmentNewRecordingBinding bind(@NonNull View rootView) {
        // Declared outside the block so the code after it can read the ID of the lookup that
        // failed.
        int id;
        missingId: {
            // Order matters for the report. If both the name field and the save button are
            // missing, the break comes at new_recording_name and the message names that one.
            id = R.id.new_recording_title;
            TextView newRecordingTitle = ViewBindings.findChildViewById(rootView, id);
            if (newRecordingTitle == null) {
                break missingId;
            }

            id = R.id.new_recording_name;
            EditText newRecordingName = ViewBindings.findChildViewById(rootView, id);
            if (newRecordingName == null) {
                break missingId;
            }

            id = R.id.new_recording_channel_button;
            Button newRecordingChannelButton = ViewBindings.findChildViewById(rootView, id);
            if (newRecordingChannelButton == null) {
                break missingId;
            }

            id = R.id.new_recording_start_button;
            Button newRecordingStartButton = ViewBindings.findChildViewById(rootView, id);
            if (newRecordingStartButton == null) {
                break missingId;
            }

            id = R.id.new_recording_duration_button;
            Button newRecordingDurationButton = ViewBindings.findChildViewById(rootView, id);
            if (newRecordingDurationButton == null) {
                break missingId;
            }

            id = R.id.new_recording_save_button;
            Button newRecordingSaveButton = ViewBindings.findChildViewById(rootView, id);
            if (newRecordingSaveButton == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or the unchecked cast throws ClassCastException.
            return new FragmentNewRecordingBinding((LinearLayout) rootView, newRecordingTitle, newRecordingName,
                    newRecordingChannelButton, newRecordingStartButton, newRecordingDurationButton, newRecordingSaveButton);
        }
        // getResourceName maps the int ID back to its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
