/*
 * Holds the four views of the recording title layout under a LinearLayout root: the error code,
 * status and label texts, and the icon. Either inflate overload creates the layout and passes its
 * root to bind. The extended info page also calls bind on the view it finds with id
 * recordingTitleLayout. bind checks recordingErrorCode, recordingIcon, recordingLabel and
 * recordingStatus in that order, and throws a NullPointerException naming the first one absent, so
 * an instance never has a null field.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of extended_info_title_recording_layout: the recording state icon, label, status and error code.
 */
public final class ExtendedInfoTitleRecordingLayoutBinding implements ViewBinding {
    /**
     * bind casts the view it receives to LinearLayout to fill this field.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView recordingErrorCode;

    @NonNull
    public final ImageView recordingIcon;

    @NonNull
    public final TextView recordingLabel;

    @NonNull
    public final TextView recordingStatus;

    /**
     * Private, so only bind creates instances, after all four lookups have succeeded.
     */
    private ExtendedInfoTitleRecordingLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView recordingErrorCode, @NonNull ImageView recordingIcon, @NonNull TextView recordingLabel, @NonNull TextView recordingStatus) {
        this.rootView = rootView;
        this.recordingErrorCode = recordingErrorCode;
        this.recordingIcon = recordingIcon;
        this.recordingLabel = recordingLabel;
        this.recordingStatus = recordingStatus;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoTitleRecordingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoTitleRecordingLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes the inflater return the layout root. The root is attached below
        // only when asked, which requires a non-null parent.
        View root = inflater.inflate(R.layout.extended_info_title_recording_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every required view must be found under rootView, or a NullPointerException names the first
     * missing one.
     */
    @NonNull
    public static ExtendedInfoTitleRecordingLayoutBinding bind(@NonNull View rootView) {
        // Tracks the id being looked up; after a break it names the missing view.
        int id;
        missingId: {
            id = R.id.recordingErrorCode;
            TextView recordingErrorCode = ViewBindings.findChildViewById(rootView, id);
            if (recordingErrorCode == null) {
                break missingId;
            }

            id = R.id.recordingIcon;
            ImageView recordingIcon = ViewBindings.findChildViewById(rootView, id);
            if (recordingIcon == null) {
                break missingId;
            }

            id = R.id.recordingLabel;
            TextView recordingLabel = ViewBindings.findChildViewById(rootView, id);
            if (recordingLabel == null) {
                break missingId;
            }

            id = R.id.recordingStatus;
            TextView recordingStatus = ViewBindings.findChildViewById(rootView, id);
            if (recordingStatus == null) {
                break missingId;
            }

            return new ExtendedInfoTitleRecordingLayoutBinding((LinearLayout) rootView, recordingErrorCode, recordingIcon, recordingLabel, recordingStatus);
        }
        // Example: if recordingErrorCode and recordingIcon are found but recordingLabel is not, id
        // is R.id.recordingLabel here. getResourceName turns it into the full name used in the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
