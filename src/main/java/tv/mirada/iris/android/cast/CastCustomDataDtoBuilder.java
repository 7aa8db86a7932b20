/*
 * Fills a CastCustomDataDto step by step and hands it out from build. Instances come only from
 * create(), because the constructor is private. fillWith and setMetrixData are the public steps
 * and take CastMetadata and playback event info. Every step returns the builder, so calls can be
 * chained.
 */
package tv.mirada.iris.android.cast;

import loader.ClassInitializer;

import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.shared.brireria.wrapper.PlaybackEventInfo;

public class CastCustomDataDtoBuilder {

	private final CastCustomDataDto dto;

	static {
		ClassInitializer.onInitialize(CastCustomDataDtoBuilder.class);
	}

	private CastCustomDataDtoBuilder() {
		this.dto = new CastCustomDataDto();
	}

	public static native CastCustomDataDtoBuilder create();

	private native CastCustomDataDtoBuilder fillAppName();

	private native CastCustomDataDtoBuilder fillCommonHeaders();

	private native CastCustomDataDtoBuilder fillBrireRiaAuth();

	private native CastCustomDataDtoBuilder fillUsername();

	private native CastCustomDataDtoBuilder fillLanguage();

	public native CastCustomDataDtoBuilder fillWith(CastMetadata metadata);

	private native CastCustomDataDtoBuilder fillUserData();

	public native CastCustomDataDtoBuilder setMetrixData(PlaybackEventInfo metrixData);

	private native CastCustomDataDtoBuilder setDebugStreaming();

	public native CastCustomDataDto build();

	public native User getUser();
}
