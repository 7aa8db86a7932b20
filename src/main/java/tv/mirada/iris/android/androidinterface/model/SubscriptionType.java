package tv.mirada.iris.android.androidinterface.model;

/**
 * Kind of subscription, as sent to and read from the subscriptions API by name.
 *
 * The first seven constants are the impulse-upgrade kinds. SubscriptionListPresenter.loadUpgrades
 * picks its request by ordinal (0 TV, 1 SVOD, 2 NPVR, 3 NPVR quota, 4 catch-up,
 * 5 download-and-play, 6 start-over), so their order must not change. The backend package types
 * follow.
 */
public enum SubscriptionType {
    IMPULSE_NVOD,
    IMPULSE_EVOD,
    NPVR_DYNAMIC_QUOTA_CONFIRM_UPGRADE,
    NPVR_QUOTA_UPGRADE,
    IMPULSE_REPEAT_CHANNEL,
    DOWNLOAD_AND_PLAY_EVOD,
    START_OVER_EVOD,
    BROADCAST,
    VOD,
    NPVR,
    CATCHUP,
    DNP,
    STARTOVER
}
