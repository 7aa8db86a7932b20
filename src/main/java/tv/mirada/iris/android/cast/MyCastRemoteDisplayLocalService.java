/*
 * Runs a CastPresentation on the Display that the Cast remote-display service provides, by
 * overriding its onCreatePresentation and onDismissPresentation callbacks. Private
 * createPresentation and dismissPresentation helpers do the work, and the current presentation is
 * held in mPresentation.
 */
package tv.mirada.iris.android.cast;

import loader.ClassInitializer;

import android.content.Context;
import android.view.Display;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.CastPresentation;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import org.jetbrains.annotations.NotNull;

public class MyCastRemoteDisplayLocalService extends CastRemoteDisplayLocalService {
	private static final String TAG = "";

	private CastPresentation mPresentation;

	static {
		ClassInitializer.onInitialize(MyCastRemoteDisplayLocalService.class);
	}

	@Override
	public native void onCreatePresentation(Display display);

	@Override
	public native void onDismissPresentation();

	private native void dismissPresentation();

	private native void createPresentation(Display display);

	/**
	 * Static, so it holds no reference to the service. It only passes the Context and Display on
	 * to CastPresentation.
	 */
	public static class MyCastPresentation extends CastPresentation {
		public MyCastPresentation(@NonNull @NotNull Context context, @NonNull @NotNull Display display) {
			super(context, display);
		}
	}
}
