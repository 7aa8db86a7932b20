package tv.mirada.iris.android.androidinterface.model;

/**
 * A channel played through the TV input framework: the input and channel uri, the DVB service
 * triplet and the cable tuning parameters.
 */
public class TifPlayable extends Playable {

    public final String inputId;
    public final String uri;
    public final int networkId;
    public final int transportStreamId;
    public final int serviceId;
    public final CableDelivery delivery;

    public TifPlayable(String inputId, String uri, int networkId, int transportStreamId, int serviceId,
            CableDelivery delivery) {
        super(uri, null, null);
        this.inputId = inputId;
        this.uri = uri;
        this.networkId = networkId;
        this.transportStreamId = transportStreamId;
        this.serviceId = serviceId;
        this.delivery = delivery;
    }
}
