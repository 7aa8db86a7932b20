/*
 * Supplies CastOptions to the Cast framework through OptionsProvider, which calls getCastOptions
 * and getAdditionalSessionProviders with a Context. Private helpers produce LaunchOptions,
 * CastMediaOptions and NotificationOptions, the option types that CastOptions is built from.
 */
package tv.mirada.iris.android.cast;

import loader.ClassInitializer;

import android.content.Context;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

/**
 * Provides Cast options for the application to use.
 */
public class CastOptionsProvider implements OptionsProvider {
	/**
	 * 10000 ms is a ten-second step.
	 */
	private static final long SKIP_STEP_MS = 10000L;

	static {
		ClassInitializer.onInitialize(CastOptionsProvider.class);
	}

	@Override
	public native CastOptions getCastOptions(Context context);

	private native LaunchOptions buildLaunchOptions(Context context);

	@Override
	public native List getAdditionalSessionProviders(Context context);

	private native CastMediaOptions buildMediaOptions();

	private native NotificationOptions buildNotificationOptions();
}
