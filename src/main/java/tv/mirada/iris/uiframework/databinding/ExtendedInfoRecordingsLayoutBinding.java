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
 * The views of extended_info_recordings_layout: the date and the channel of a recording.
 */
public final class ExtendedInfoRecordingsLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView recordingChannel;

    @NonNull
    public final TextView recordingInfo;

    private ExtendedInfoRecordingsLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView recordingChannel, @NonNull TextView recordingInfo) {
        this.rootView = rootView;
        this.recordingChannel = recordingChannel;
        this.recordingInfo = recordingInfo;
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
        View root = inflater.inflate(R.layout.extended_info_recordings_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExtendedInfoRecordingsLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.recordingChannel;
            TextView recordingChannel = ViewBindings.findChildViewById(rootView, id);
            if (recordingChannel == null) {
                break missingId;
            }

            id = R.id.recordingInfo;
            TextView recordingInfo = ViewBindings.findChildViewById(rootView, id);
            if (recordingInfo == null) {
                break missingId;
            }

            return new ExtendedInfoRecordingsLayoutBinding((LinearLayout) rootView, recordingChannel, recordingInfo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
