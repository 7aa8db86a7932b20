/*
 * Gives typed access to the six required children of an event view under a frame-layout root.
 * Either inflate path ends in bind, which finds each child by id in a fixed order and only then
 * builds the binding through the private constructor, so a binding never holds a null view. bind
 * also works on a root inflated elsewhere, provided it is a FrameLayout and all six ids are
 * present.
 */
package tv.mirada.iris.uiframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * Binds extended_info_event_view: the event's header and schedule, its progress while live, its catch-up expiry and its channel.
 */
public final class ExtendedInfoEventViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView header;

    @NonNull
    public final TextView eventInfo;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView catchUpExpiration;

    @NonNull
    public final TextView playingChannelName;

    @NonNull
    public final TextView futureChannelName;

    private ExtendedInfoEventViewBinding(@NonNull FrameLayout rootView, @NonNull TextView header, @NonNull TextView eventInfo, @NonNull ProgressBar progress, @NonNull TextView catchUpExpiration, @NonNull TextView playingChannelName, @NonNull TextView futureChannelName) {
        this.rootView = rootView;
        this.header = header;
        this.eventInfo = eventInfo;
        this.progress = progress;
        this.catchUpExpiration = catchUpExpiration;
        this.playingChannelName = playingChannelName;
        this.futureChannelName = futureChannelName;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoEventViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoEventViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching so that bind receives the layout's root and not
        // the parent. The root still gets layout params for the parent before it is added.
        View root = inflater.inflate(R.layout.extended_info_event_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExtendedInfoEventViewBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so that after a break it names the first child that was
        // not found.
        int id;
        // Any null lookup breaks out of this labeled block, which skips the return and falls
        // through to the throw. The binding is returned only when all six lookups succeed.
        missingId: {
            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.eventInfo;
            TextView eventInfo = ViewBindings.findChildViewById(rootView, id);
            if (eventInfo == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.catchUpExpiration;
            TextView catchUpExpiration = ViewBindings.findChildViewById(rootView, id);
            if (catchUpExpiration == null) {
                break missingId;
            }

            id = R.id.playingChannelName;
            TextView playingChannelName = ViewBindings.findChildViewById(rootView, id);
            if (playingChannelName == null) {
                break missingId;
            }

            id = R.id.futureChannelName;
            TextView futureChannelName = ViewBindings.findChildViewById(rootView, id);
            if (futureChannelName == null) {
                break missingId;
            }

            // The cast expects a FrameLayout root. Any other root type throws ClassCastException
            // here instead of the missing-view exception.
            return new ExtendedInfoEventViewBinding((FrameLayout) rootView, header, eventInfo, progress, catchUpExpiration, playingChannelName, futureChannelName);
        }
        // getResourceName gives the id's full package:type/entry name, so the message names the
        // missing view rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
