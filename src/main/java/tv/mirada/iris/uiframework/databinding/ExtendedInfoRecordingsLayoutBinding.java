/*
 * Wraps a recordings layout whose root is a LinearLayout, exposing its four text children as final
 * fields. inflate creates the tree and passes its root to bind. bind finds each child by id in
 * declaration order and calls the private constructor only when every lookup succeeded. Otherwise
 * it throws, naming the first id it could not find, so a returned binding is always complete.
 */
package tv.mirada.iris.uiframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * Binds extended_info_recordings_layout: the recording status, its event's info and channel, and its date.
 */
public final class ExtendedInfoRecordingsLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView recordingStatus;

    @NonNull
    public final TextView recordingInfo;

    @NonNull
    public final TextView recordingChannel;

    @NonNull
    public final TextView recordingDate;

    /**
     * Reached only from bind once all four children were found, so no field is ever null.
     */
    private ExtendedInfoRecordingsLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView recordingStatus, @NonNull TextView recordingInfo, @NonNull TextView recordingChannel, @NonNull TextView recordingDate) {
        this.rootView = rootView;
        this.recordingStatus = recordingStatus;
        this.recordingInfo = recordingInfo;
        this.recordingChannel = recordingChannel;
        this.recordingDate = recordingDate;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoRecordingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoRecordingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand so that the view inflated here, not the parent, becomes the
        // binding's root. Passing the parent still gives the root layout params that suit it.
        View root = inflater.inflate(R.layout.extended_info_recordings_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExtendedInfoRecordingsLayoutBinding bind(@NonNull View rootView) {
        // Tracks the current lookup so that the throw below can report which child was missing.
        int id;
        missingId: {
            id = R.id.recordingStatus;
            TextView recordingStatus = ViewBindings.findChildViewById(rootView, id);
            if (recordingStatus == null) {
                break missingId;
            }

            id = R.id.recordingInfo;
            TextView recordingInfo = ViewBindings.findChildViewById(rootView, id);
            if (recordingInfo == null) {
                break missingId;
            }

            id = R.id.recordingChannel;
            TextView recordingChannel = ViewBindings.findChildViewById(rootView, id);
            if (recordingChannel == null) {
                break missingId;
            }

            id = R.id.recordingDate;
            TextView recordingDate = ViewBindings.findChildViewById(rootView, id);
            if (recordingDate == null) {
                break missingId;
            }

            // The root is cast to LinearLayout; a root of any other type throws ClassCastException
            // here.
            return new ExtendedInfoRecordingsLayoutBinding((LinearLayout) rootView, recordingStatus, recordingInfo, recordingChannel, recordingDate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
