package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;

/**
 * A stream of a content, channel or delivery. The base type carries the stream URL, its rights
 * type (CLEAR, RTSP, PREMIUM, MULTIRIGHTS ...) and its provider; subtypes add what is needed to
 * play it.
 */
public class Playable implements Serializable {

    public String url;
    /**
     * The rights type of the stream, e.g. "CLEAR", "RTSP", "PREMIUM" or "MULTIRIGHTS".
     */
    public String type;
    public String provider;
    public String systemId;
    public String id;
    public String title;
    /**
     * Seconds of stream before the programme start and after its end.
     */
    public int prePadding;
    public int postPadding;
    /**
     * Seconds that can be rewound on a live stream; null when the platform gives no limit.
     */
    public Integer timeshiftDuration;
    /**
     * Last watched position and the time it was stored, as sent by the platform.
     */
    public int lstPos;
    public long lastUpdate;
    public String albumId;
    /**
     * Length of the stream in seconds and its display label.
     */
    public int duration;
    public String label;
    /**
     * DRM provisioning data the stream was resolved with, when any.
     */
    public String provisioningData;

    public Playable(String url, String type, String provider) {
        this.url = url;
        this.type = type;
        this.provider = provider;
    }

    /**
     * Stream packaging formats.
     */
    public enum Packaging {
        NONE, DASH, HLS, SS, RTSP, ASSET;

        /**
         * Matches a constant by name, ignoring case. A null, empty or unknown value gives NONE.
         */
        public static Packaging getFromValue(String value) {
            if (value != null) {
                for (Packaging packaging : values()) {
                    if (packaging.name().equalsIgnoreCase(value.trim())) {
                        return packaging;
                    }
                }
            }
            return NONE;
        }
    }

    /**
     * Content protection schemes. PR is PlayReady and WV is Widevine.
     */
    public enum DRM {
        NONE, CLEAR, PR, WV, AES, VCAS;

        /**
         * Matches a constant by name, ignoring case. A null, empty or unknown value gives NONE.
         */
        public static DRM getFromValue(String value) {
            if (value != null) {
                for (DRM drm : values()) {
                    if (drm.name().equalsIgnoreCase(value.trim())) {
                        return drm;
                    }
                }
            }
            return NONE;
        }
    }
}
