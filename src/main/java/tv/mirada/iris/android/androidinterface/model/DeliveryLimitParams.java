package tv.mirada.iris.android.androidinterface.model;

/**
 * How many deliveries of each kind a content request asks for: broadcast events, VOD programmes
 * and recordings (DVR).
 */
public class DeliveryLimitParams {

    public static final DeliveryLimitParams DEFAULT = of(20, 20, 20);

    public final int broadcastLimit;
    public final int vodLimit;
    public final int dvrLimit;

    private DeliveryLimitParams(int broadcastLimit, int vodLimit, int dvrLimit) {
        this.broadcastLimit = broadcastLimit;
        this.vodLimit = vodLimit;
        this.dvrLimit = dvrLimit;
    }

    public static DeliveryLimitParams of(int broadcastLimit, int vodLimit, int dvrLimit) {
        return new DeliveryLimitParams(broadcastLimit, vodLimit, dvrLimit);
    }

    /**
     * The single delivery limit that the content requests send: the largest of the three.
     */
    public Integer getLimit() {
        return Math.max(broadcastLimit, Math.max(vodLimit, dvrLimit));
    }

    @Override
    public String toString() {
        return "DeliveryLimitParams{broadcastLimit=" + broadcastLimit + ", vodLimit=" + vodLimit
                + ", dvrLimit=" + dvrLimit + '}';
    }
}
