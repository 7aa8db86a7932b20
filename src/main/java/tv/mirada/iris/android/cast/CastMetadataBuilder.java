/*
 * Assembles a CastMetadata for one playback from the app's content models. The setContentData
 * overloads and the trailer, catch-up and start-over setters take a Channel, VODProgramme,
 * Content, a Recording with its Content, or an Event, and there are private parse helpers for each
 * model type plus ContentDelivery. Further setters add the bookmark, server URL, start position,
 * concurrency delay, provisioning data and languages, and build returns the result.
 */
package tv.mirada.iris.android.cast;

import loader.ClassInitializer;

import tv.mirada.iris.android.androidinterface.model.Bookmark;
import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.model.VODProgramme;

/**
 * Builds a CastMetadata object.
 * <p>
 * Uses the passed data objects and fills the object accordingly.
 */
public class CastMetadataBuilder {

	private static final String TAG = "";

	/**
	 * Created once in the constructor and final, so every setter on one builder works on the same
	 * CastMetadata.
	 */
	private final CastMetadata castMetadata;
	private final CastTitleFormatter formatter;

	static {
		ClassInitializer.onInitialize(CastMetadataBuilder.class);
	}

	/**
	 * The formatter is the CastTitleFormatter supplied by the caller, such as
	 * DefaultCastTitleFormatter.
	 */
	public CastMetadataBuilder(CastTitleFormatter formatter) {
		this.castMetadata = new CastMetadata();
		this.formatter = formatter;
	}

	public native CastMetadataBuilder setContentData(Channel channel);

	public native CastMetadataBuilder setContentData(VODProgramme content);

	public native CastMetadataBuilder setContentDataForTrailer(Content content);

	private native void parseChannelToCastMetadata(Channel channel);

	private native void parseContentToCastMetadata(Content content);

	/**
	 * Public and static, so a poster String can be read from Images without a builder. The
	 * size-specific helpers are static too.
	 */
	public static native String getImagePosterFor(Images images);

	private static native String getSnapshotBySize(Images images, Images.Size size);

	private static native String getLogoBySize(Images images, Images.Size size);

	private static native String getPosterBySize(Images images, Images.Size size);

	public native CastMetadataBuilder setContentData(Recording recording, Content content);

	public native CastMetadataBuilder setContentDataForCatchUp(Event recording);

	public native CastMetadataBuilder setContentDataForStartOver(Event event);

	private native void parseEventToCastMetadata(Event event);

	private native void parseContentToCastMetadata(Content content, Recording recording);

	private native void parseRecordingToCastMetadata(Recording recording);

	private native void parseDeliveryToCastMetadata(ContentDelivery delivery);

	public native CastMetadataBuilder setBookmark(Bookmark bookmark);

	public native CastMetadataBuilder setServerUrlToCastMetadata();

	public native CastMetadataBuilder setStartPosition(long startPosition);

	public native CastMetadataBuilder setConcurrencyDelay(long concurrencyDelay);

	public native CastMetadataBuilder setProvisioningData(String provisioningData);

	public native CastMetadataBuilder setAudioLanguage(String audioLanguage);

	public native CastMetadataBuilder setSubtitleLanguage(String subtitleLanguage);

	/**
	 * Returns void, unlike the other setters, so it cannot be part of a chained call.
	 */
	public native void setSeriesId(String seriesId);

	public native CastMetadata build();
}
