package tv.mirada.iris.android.androidcomponents.utility;

import android.content.Context;

import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.cast.CastMetadataBuilder;
import tv.mirada.iris.android.cast.CastReceiverProxy;
import tv.mirada.iris.android.cast.DefaultCastTitleFormatter;
import tv.mirada.iris.android.cast.ExpandedControlLauncher;

/**
 * What a player screen hands over to cast its current content: the content, its cast metadata
 * and the state of the cast request (provisioning, concurrency reservation).
 */
public class CastContentHelper {

    public enum PlayerContentType {
        LIVE
    }

    public final Context context;
    public final CastReceiverProxy castReceiverProxy;
    public final ExpandedControlLauncher expandedControlLauncher;
    /**
     * The cast metadata; castRequest is the same builder, as the cast sender names it.
     */
    public final CastMetadataBuilder metadataBuilder;
    public final CastMetadataBuilder castRequest;

    public PlayerContentType contentType;
    public Channel channel;
    public Event event;
    public String eventId;
    public String contentId;
    public boolean provisioned = false;
    public boolean concurrencyReserved = false;

    public CastContentHelper(Context context, CastReceiverProxy castReceiverProxy, ExpandedControlLauncher expandedControlLauncher) {
        this.context = context;
        this.castReceiverProxy = castReceiverProxy;
        this.expandedControlLauncher = expandedControlLauncher;
        this.metadataBuilder = new CastMetadataBuilder(new DefaultCastTitleFormatter(context));
        this.castRequest = metadataBuilder;
    }
}
