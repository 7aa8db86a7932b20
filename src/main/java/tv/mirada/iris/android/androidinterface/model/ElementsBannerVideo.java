/*
 * Banner video settings, all fixed at construction. No equals is declared, so when
 * ElementsBanner's data-class equality compares its videos, two of these count as equal only if
 * they are the same instance.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.List;

public class ElementsBannerVideo {
    public final VideoType videoType;
    public final List<?> playables;
    public final boolean bannerAutoPlay;
    public final int bannerAutoPlayDelay;
    public final int autoPlayMaxReps;
    public final String channelServiceId;
    /**
     * Boxed, unlike the int settings above, so it alone among the numbers may be null.
     */
    public final Integer autoPlayDurationOverride;

    public ElementsBannerVideo(VideoType videoType, List<?> playables, boolean bannerAutoPlay,
            int bannerAutoPlayDelay, int autoPlayMaxReps, String channelServiceId,
            Integer autoPlayDurationOverride) {
        this.videoType = videoType;
        this.playables = playables;
        this.bannerAutoPlay = bannerAutoPlay;
        this.bannerAutoPlayDelay = bannerAutoPlayDelay;
        this.autoPlayMaxReps = autoPlayMaxReps;
        this.channelServiceId = channelServiceId;
        this.autoPlayDurationOverride = autoPlayDurationOverride;
    }

    /**
     * SERVICE plays a channel; STANDALONE plays the video's own playables.
     */
    public enum VideoType {
        SERVICE,
        STANDALONE
    }
}
