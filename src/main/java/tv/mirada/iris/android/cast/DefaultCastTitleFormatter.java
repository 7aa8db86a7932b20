/*
 * Implements CastTitleFormatter with an Android Context kept from construction. It formats titles
 * for a Channel or Content and a subtitle for any object, using a private no-argument defaultTitle
 * helper.
 */
package tv.mirada.iris.android.cast;

import loader.ClassInitializer;

import android.content.Context;

import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Content;

public class DefaultCastTitleFormatter implements CastTitleFormatter {

	private Context context;

	static {
		ClassInitializer.onInitialize(DefaultCastTitleFormatter.class);
	}

	public DefaultCastTitleFormatter(Context context) {
		this.context = context;
	}

	@Override
	public native String formatTitle(Channel channel);

	private native String defaultTitle();

	@Override
	public native String formatTitle(Content content);

	@Override
	public native String formatSubtitle(Object object);
}
