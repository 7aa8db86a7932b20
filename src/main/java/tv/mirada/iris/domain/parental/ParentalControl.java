package tv.mirada.iris.domain.parental;

import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.model.RecordingEntity;

/**
 * Decides whether channels, events and contents may be shown to the active profile. An
 * implementation supplies the six abstract methods; the other methods are named views of
 * getStatus for the screens that ask.
 */
public interface ParentalControl {

    /**
     * The highest rating level that may be watched without a PIN, or null when there is no limit.
     */
    Integer getLevel();

    /**
     * The combined status of the assets: ADULT_DISABLED if any asset has it, otherwise the first
     * status that is not NONE, otherwise NONE (also for no assets).
     */
    BlockingStatus getStatus(ParentalControlBlockable... assets);

    /**
     * The status of one asset; NONE for null.
     */
    BlockingStatus getAssetStatus(ParentalControlBlockable blockable);

    /**
     * The status of a content rated at this level; NONE for null.
     */
    BlockingStatus getStatusByLevel(Integer level);

    /**
     * True when a rule applies to the asset, that is when its status is not NONE.
     */
    boolean hasBlockingRule(ParentalControlBlockable blockable);

    /**
     * The status for a rating level given by its id (the level as text).
     */
    BlockingStatus getStatusForId(String id);

    default BlockingStatus getBlockingStatus(ParentalControlBlockable... assets) {
        return getStatus(assets);
    }

    default BlockingStatus getCombinedBlockingStatus(ParentalControlBlockable... assets) {
        return getStatus(assets);
    }

    default BlockingStatus checkBlocked(ParentalControlBlockable... assets) {
        return getStatus(assets);
    }

    default BlockingStatus getBlockDecision(ParentalControlBlockable... assets) {
        return getStatus(assets);
    }

    default BlockingStatus blockingStatus(ParentalControlBlockable asset) {
        return getStatus(asset);
    }

    default BlockingStatus getRestriction(ParentalControlBlockable asset) {
        return getStatus(asset);
    }

    default BlockingStatus checkEvent(ParentalControlBlockable event) {
        return getStatus(event);
    }

    default boolean isBlocked(ParentalControlBlockable asset) {
        return getStatus(asset) != BlockingStatus.NONE;
    }

    /**
     * A recording is judged by its event, or by its delivery when it has no event. Other
     * recording entities carry neither and get NONE.
     */
    default BlockingStatus check(RecordingEntity recording) {
        if (recording instanceof Recording) {
            Recording rec = (Recording) recording;
            ParentalControlBlockable asset = rec.event != null ? rec.event : rec.delivery;
            if (asset != null) {
                return getStatus(asset);
            }
        }
        return getStatus();
    }
}
