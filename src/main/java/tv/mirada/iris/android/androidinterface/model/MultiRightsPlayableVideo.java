/*
 * Immutable bundle of one playable video's packaging, provider, license, advertisement info and
 * download flag, all set once by the constructor.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Objects;

public class MultiRightsPlayableVideo {
    public final Playable.Packaging packaging;
    public final VideoLicense videoLicense;
    public final AdvertisementInfo advertisementInfo;
    public final String provider;
    public final boolean downloadable;


        public MultiRightsPlayableVideo(final Playable.Packaging packaging, final String provider, final VideoLicense videoLicense, final AdvertisementInfo advertisementInfo, boolean downloadable) {
            this.provider = provider;
            this.packaging = packaging;
            this.videoLicense = videoLicense;
            this.advertisementInfo = advertisementInfo;
            this.downloadable=downloadable;
        }

    @Override
    public final boolean equals(final Object o) {
        if(this==o)return true;
        if(o==null || getClass()!=o.getClass())return false;
        MultiRightsPlayableVideo that=(MultiRightsPlayableVideo) o;
        // downloadable is not compared, so two videos differing only in that flag are equal;
        // packaging is compared by reference with ==.
        return this.packaging==that.packaging && Objects.equals(this.provider,that.provider) && Objects.equals(this.videoLicense,that.videoLicense) && Objects.equals(this.advertisementInfo,that.advertisementInfo);
    }


    @Override
    public final int hashCode() {
        // Hashes the same four fields equals compares and leaves out downloadable, keeping it
        // consistent with equals.
        return Objects.hash(this.packaging,this.provider,this.videoLicense,this.advertisementInfo);
    }

    @Override
    public final String toString() {
        return "MultiRightsPlayableVideo{"+"packaging="+packaging+", provider='"+provider+'\''+", videoLicense="+videoLicense+", advertisementInfo="+advertisementInfo+'}';
    }
}
