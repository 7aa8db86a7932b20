/*
 * Builds the player screen once, on the first onCreateView: it inflates the layout, caches the
 * error, progress, not-ready and debug views, starts the presenter and registers a receiver for
 * noisy-audio and HDMI-audio-plug broadcasts. The presenter drives the screen through the View
 * contract methods, many of which post their UI work to uiHandler through postToUiHandler, while a
 * few run through runOnViewLifecycle or touch views directly. Lifecycle callbacks are forwarded to
 * the presenter, and onResume shows the error layout when offline unless the playable is an
 * OfflinePlayable. showFingerprint places text at a random spot and schedules a delayed runnable
 * on mainHandler, which onPause and hideFingerprint cancel.
 */
package tv.mirada.iris.android.androidcomponents.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;

import java.util.Random;

import tv.mirada.iris.android.MiradaLifecycle;
import tv.mirada.iris.android.androidcomponents.common.ResumableFragment;
import tv.mirada.iris.android.androidcomponents.utility.UIHelper;
import tv.mirada.iris.android.androidcomponents.utility.UIPopupHelperKt;
import tv.mirada.iris.android.androidcomponents.utility.UIRunnable;
import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.OfflinePlayable;
import tv.mirada.iris.android.androidinterface.model.URLImageLocator;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.cast.ChromecastHelper;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.assembler.Assemblers;
import tv.mirada.iris.uiframework.DebugPlayerComponent;
import tv.mirada.iris.uiframework.core.image.CoilRequestManager;
import tv.mirada.iris.uiframework.core.image.ImageDownloader;
import tv.mirada.iris.uiframework.core.image.ImageHelper;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;
import tv.mirada.iris.uiframework.utils.UIExtensionsKt;

import unnamed.FragmentActionRunnable;
import unnamed.MessageRunnable;
import unnamed.RunnableWrapper;
import unnamed.PresenterCallback3;
import unnamed.DeferredActionRunnable;
import unnamed.PresenterIndexedRunnable;

public class BasicPlayerUIFragment extends ResumableFragment implements BasicPlayerUIContract.View {
	public ConstraintLayout rootLayout;
	/**
	 * Created only in onCreateView; until then postToUiHandler drops every runnable, so View calls
	 * the presenter makes before the view exists have no effect.
	 */
	public Handler uiHandler;
	public BasicPlayerUIContract.Presenter presenter;
	public LinearLayout errorLayout;
	public TextView errorCodeText;
	public TextView errorMessageText;
	public RelativeLayout progressLayout;
	public TextView progressText;

	/**
	 * Bound to the main looper and used only for the fingerprint timer; onPause and
	 * hideFingerprint clear everything queued on it.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Passed as the visibility argument to UIRunnable.setVisibility in setTitleText and
	 * showNotReadyBackground.
	 */
	public static final int defaultValue = 0;

	/**
	 * Registered against the activity in onCreateView, then unregistered and nulled in onDestroy.
	 */
	public BroadcastReceiver audioReceiver;

	public final BasicPlayerUIViewStrings viewStrings = new BasicPlayerUIViewStrings();
	/**
	 * Read only while the view is built for the first time, so changing it after onCreateView
	 * neither adds nor removes the debug overlay.
	 */
	public boolean debugInfoVisible = true;
	public View playerNotReadyBackground;

	/**
	 * Returns a random int in [min, max], both ends inclusive; for min 2 and max 4 the range is 3
	 * and nextInt(3) + 2 gives 2, 3 or 4. When max is below min the range is zero or negative and
	 * the result is 0, not min, so a view that does not fit gets a zero margin.
	 */
	public static int randomInRange(int min, int max) {
		int range = max - min + 1;
		return (range <= 0) ? 0 : (new Random().nextInt(range) + min);
	}

	public View findViewInRoot(int id) {
		return rootLayout.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The hierarchy is built once and reused: later onCreateView calls skip this block and
		// return the same rootLayout. The presenter must already be set, since it feeds the debug
		// provider, init() and the receiver.
		if (rootLayout == null) {
			// Must exist before clearError() below, because postToUiHandler silently drops
			// runnables while uiHandler is null.
			uiHandler = new Handler(Looper.getMainLooper());
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflates the player UI layout
			rootLayout = (ConstraintLayout) inflater.inflate(R.layout.basic_player_ui_layout, container, false);

			// player error layout
			errorLayout = (LinearLayout) findViewInRoot(R.id.media_player_error_layout);
			errorCodeText = (TextView) findViewInRoot(R.id.media_player_error_code_text_view);
			errorMessageText = (TextView) findViewInRoot(R.id.media_player_error_message_text_view);

			// Runs after errorLayout is looked up because the visibility runnable captures the
			// errorLayout reference at this call.
			clearError();

			// loading layout
			progressLayout = (RelativeLayout) findViewInRoot(R.id.media_player_progress_layout);
			progressText = (TextView) findViewInRoot(R.id.media_player_progress_text);

			playerNotReadyBackground = findViewInRoot(R.id.player_not_ready_background);

			// Optional in the layout; when absent no DebugPlayerComponent is created and
			// pausePlayer and attachPlayerLayout skip the debug refresh.
			TextView debugInfoText = (TextView) findViewInRoot(R.id.debug_info_text);

			if (debugInfoText != null) {
				if (debugInfoVisible) {
					debugInfoText.setVisibility(View.VISIBLE);
					RunnableWrapper debugInfoProvider = new RunnableWrapper(presenter, 0);
					debugComponent = new DebugPlayerComponent(debugInfoText, debugInfoProvider);
					// Start the periodic refresh of the debug overlay
					if (!debugComponent.running) {
						debugComponent.running = true;
						debugInfoText.setText(HtmlCompat.fromHtml((String) debugInfoProvider.invoke(), HtmlCompat.FROM_HTML_MODE_LEGACY));
						debugInfoText.removeCallbacks(debugComponent);
						debugInfoText.postDelayed(debugComponent, 1000);
					}

				} else {
					debugInfoText.setVisibility(View.GONE);
				}
			}

			presenter.init();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			intentFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
			BasicPlayerUIFragment fragment = this;
			audioReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A noisy-audio broadcast advances with playNext; an HDMI audio plug with
					// state 1 (plugged) shows the controls, but only once the presenter reports
					// ready. A missing plug-state extra reads as -1 and is ignored.
					boolean audioNoisy = AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction());
					if (audioNoisy) {
						fragment.presenter.playNext();
					}
					boolean hdmiConnected = AudioManager.ACTION_HDMI_AUDIO_PLUG.equals(intent.getAction()) &&
							intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, -1) == 1;
					if (hdmiConnected && fragment.presenter.isReady()) {
						fragment.presenter.showControls();
					}
				}
			};
			// Skipped when the fragment has no activity, in which case no audio broadcasts reach
			// the presenter.
			if (getActivity() != null) getActivity().registerReceiver(audioReceiver, intentFilter);
			UIHelper.configureScreen(this, true);
		}

		// Set on every call, including when the cached rootLayout is returned.
		viewStrings.view = this;
		return rootLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.destroy();
		// audioReceiver is nulled so a later onDestroy does not unregister twice; without an
		// activity it is dropped without being unregistered.
		if (audioReceiver != null) {
			if (getActivity() != null) getActivity().unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Drops everything pending on mainHandler, including the 60 s runnable from
		// showFingerprint. Posts on uiHandler are not affected.
		mainHandler.removeCallbacksAndMessages(null);

		presenter.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.onResume();

		// No network
		boolean isConnected = false;
		ConnectivityManager connectivityManager;
		if (getActivity() != null && (connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			isConnected = activeNetwork != null && activeNetwork.isConnected();
		}

		// A missing activity or ConnectivityManager counts as disconnected, so the error layout
		// then shows unless the current playable is an OfflinePlayable.
		if (!isConnected && !(presenter.getCurrentPlayable() instanceof OfflinePlayable))
			showErrorLayout();
	}

	@Override
	public void onStart() {
		super.onStart();
		presenter.clearState();
	}

	@Override
	public void onStop() {
		super.onStop();

		presenter.resumePlayback();
	}

	/**
	 * All runnables are wrapped into one UIRunnable and posted as a single message, so even calls
	 * made on the main thread wait until the queue reaches them.
	 */
	public void postToUiHandler(Runnable... runnables) {
		if (uiHandler != null) {
			uiHandler.post(new UIRunnable(this, runnables));
		}
	}

	@Override
	public void setTitleText(String text) {
		postToUiHandler(new PresenterIndexedRunnable(this, text, 19),UIRunnable.setVisibility(defaultValue, progressLayout));
	}

	@Override
	public void pausePlayer() {
		// Also stops the debug refresh loop; attachPlayerLayout restarts it.
		presenter.pausePlayback();

		if (debugComponent != null && debugComponent.running) {
			debugComponent.running = false;
			debugComponent.textView.removeCallbacks(debugComponent);
		}
	}

	@Override
	public void showMirroringDetected() {
		if (isAdded()) {
			showMessage(getString(R.string.iris_error_mirroring_detected),
					getString(R.string.iris_error_mirroring_detected_code));
		}
		// Set even when the fragment is not added; isMirroringDetected() reports this flag.
		mirroringDetected = true;

		// In picture-in-picture mode, the task is moved to the back.
		if (isInPictureInPicture()) {
			moveToBackIfInPictureInPicture();
		}
	}

	@Override
	public void clearMirroringDetected() {
		if (isAdded()) {
			clearError();
		}
		mirroringDetected = false;
	}

	@Override
	public void hideNextEpisode() {
		// Delegates to pausePlayer, so this also pauses playback and stops the debug refresh.
		pausePlayer();
	}

	@Override
	public void clearError() {
		Runnable[] runnables = new Runnable[]{
				new FragmentActionRunnable(this, 5),
				UIRunnable.setVisibility(4, errorLayout)
		};

		postToUiHandler(runnables);
	}

	@Override
	public void hideSeekBar() {
		postToUiHandler(new FragmentActionRunnable(this, 0));
		if (isInPictureInPicture()) {
			moveToBackIfInPictureInPicture();
		}
	}

	@Override
	public void showNotSubscribedError() {
		postToUiHandler(new FragmentActionRunnable(this, 10));
	}

	@Override
	public void hideFingerprint() {
		// Cancels the pending 60 s runnable from showFingerprint, along with anything else queued
		// on mainHandler, before running its own action on the view lifecycle.
		mainHandler.removeCallbacksAndMessages(null);
		CoreUIHelperKt.runOnViewLifecycle(this, new FragmentActionRunnable(this, 7));
	}

	@Override
	public void hideNotProvisionedError() {
		CoreUIHelperKt.runOnViewLifecycle(this, new FragmentActionRunnable(this, 4));
	}

	@Override
	public void showNotProvisionedError() {
		postToUiHandler(new FragmentActionRunnable(this, 1));

		if (isInPictureInPicture()) {
			moveToBackIfInPictureInPicture();
		}
	}

	/**
	 * Stops playback and closes the player screen around this fragment (e.g. when playback may
	 * not go on in picture-in-picture).
	 */
	public void exitPlayback() {
		// The parent closes the player only when it implements SeekeablePlayerUIContract.View;
		// otherwise only playback stops.
		if (presenter != null) {
			presenter.stopPlayback();
		}
		if (getParentFragment() instanceof SeekeablePlayerUIContract.View) {
			((SeekeablePlayerUIContract.View) getParentFragment()).closePlayer();
		}
	}

	@Override
	public void hideErrorLayout() {
		postToUiHandler(new FragmentActionRunnable(this, 12));
	}

	@Override
	public void showErrorLayout() {
		postToUiHandler(new FragmentActionRunnable(this, 6));
		if (isInPictureInPicture()) {
			moveToBackIfInPictureInPicture();
		}
	}

	@Override
	public void hideCastingOverlay() {
		postToUiHandler(new FragmentActionRunnable(this, 8));
	}

	@Override
	public void attachPlayerLayout() {
		// The player surface fills the player_fragment container with MATCH_PARENT on both axes,
		// and the advertisement UI is attached to its own container.
		FrameLayout backgroundContainer =  (FrameLayout)findViewInRoot(R.id.player_fragment);
		presenter.setPlayerLayout(backgroundContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		presenter.attachToView((FrameLayout)findViewInRoot(R.id.advertisement_ui_container));

		// Restarts the debug refresh that pausePlayer stopped, using the component's own refresh
		// delay instead of the fixed 1000 ms from onCreateView.
		if (debugComponent != null && !debugComponent.running) {
			debugComponent.running = true;
			Spanned debugInfo = HtmlCompat.fromHtml((String) debugComponent.textProvider.invoke(), HtmlCompat.FROM_HTML_MODE_LEGACY);
			TextView debugText = debugComponent.textView;
			debugText.setText(debugInfo);
			debugText.removeCallbacks(debugComponent);
			debugText.postDelayed(debugComponent, debugComponent.getRefreshDelayMs());
		}
	}

	@Override
	public void hideNotSubscribedError() {
		postToUiHandler(new FragmentActionRunnable(this, 11));
	}

	@Override
	public void showLoading() {
		postToUiHandler(new FragmentActionRunnable(this, 14));
	}

	@Override
	public void hideLoading() {
		postToUiHandler(UIRunnable.setVisibility(8, progressLayout));
	}

	@Override
	public void showNotReadyBackground() {
		postToUiHandler(UIRunnable.setVisibility(defaultValue, playerNotReadyBackground));
	}

	@Override
	public void showMessage(String title, String message) {
		postToUiHandler(new MessageRunnable(this, message, title, 0));

		if (isInPictureInPicture()) {
			moveToBackIfInPictureInPicture();
		}
	}

	@Override
	public void showError(Integer code, String message) {
		CoreUIHelperKt.runOnViewLifecycle(this, new DeferredActionRunnable(this, code, message, 9));
	}

	@Override
	public void showLocationPermissionFor(PresenterCallback3 callback) {
		UIPopupHelperKt.showPopup(Assemblers.INSTANCE.getIrisLocationManager().locationPermissionPopup(requireContext(), callback), this);
	}

	@Override
	public void showGpsLocationPermission() {
		UIPopupHelperKt.showPopup(Assemblers.INSTANCE.getIrisLocationManager().gpsPermissionPopup(requireContext()), this);
	}
	@Override
	public void showWifiLocationPermission() {
		UIPopupHelperKt.showPopup(Assemblers.INSTANCE.getIrisLocationManager().wifiPermissionPopup(requireContext()), this);
	}

	@Override
	public void showChannelInfo(Channel channel, Event event) {
		// Touches views directly rather than through uiHandler, so it must be called on the main
		// thread after the view is created; requireContext throws if the fragment is detached.
		rootLayout.findViewById(R.id.cast_connected_view).setVisibility(View.VISIBLE);

		TextView text_connected_device = rootLayout.findViewById(R.id.text_connected_device);
		text_connected_device.setText(requireContext().getString(R.string.casting_title_player, ChromecastHelper.extractCastDeviceName()));

		hideLoading();

		ImageView channelBackground = rootLayout.findViewById(R.id.channel_background);
		ImageView eventBackground = rootLayout.findViewById(R.id.event_background);
		ImageView channelLogo = rootLayout.findViewById(R.id.channel_logo);

		// The event snapshot takes precedence: the channel logo loads only when there is no event
		// or the event has no images. An event without images hides its background, while a null
		// event leaves that visibility as is; both loaders fall back to banner_default on error.
		boolean isLoaded = false;
		Integer fallbackId = R.drawable.banner_default;
		if (event != null) {
			Images eventImages = event.images;
			if (eventImages != null) {
				eventBackground.setVisibility(View.VISIBLE);
				final URLImageLocator locator = ImageHelper.getImageLocator(eventImages, Images.Type.SNAPSHOT, getContext());
				CoilRequestManager imageLoader = ImageDownloader.with(getContext());
				imageLoader.locator = locator;
				imageLoader.errorRes = fallbackId;
				imageLoader.display(eventBackground);
				isLoaded = true;
			} else {
				eventBackground.setVisibility(View.GONE);
			}
		}

		if (!isLoaded && channel != null) {
			final URLImageLocator channelImageLocator = ImageHelper.getImageLocator(channel.images, Images.Type.LOGO, getContext());

			channelBackground.setVisibility(View.VISIBLE);
			channelLogo.setVisibility(View.VISIBLE);
			CoilRequestManager imageLoader = new CoilRequestManager(requireContext(), ImageDownloader.imageLoader, ImageDownloader.requestOptions);
			imageLoader.locator = channelImageLocator;
			imageLoader.errorRes = fallbackId;
			imageLoader.display(channelLogo);
		}
	}

	@Override
	public boolean isMirroringDetected() {
		return mirroringDetected;
	}

	@Override
	public void moveToBackIfInPictureInPicture() {
		if (isInPictureInPicture()) {
			// getActivity() is non-null here because isInPictureInPicture() checked it.
			getActivity().moveTaskToBack(false);
		}
	}

	@Override
	public boolean isInPictureInPicture() {
		// False when the fragment has no activity, so every picture-in-picture move to the back is
		// skipped while detached.
		return getActivity() != null && getActivity().isInPictureInPictureMode();
	}

	@Override
	public void showParentalBlocked() {
		postToUiHandler(new FragmentActionRunnable(this, 2));
	}

	@Override
	public void hideParentalBlocked() {
		postToUiHandler(new FragmentActionRunnable(this, 3));
	}

	@Override
	public void showEndOfContent() {
		CoreUIHelperKt.runOnViewLifecycle(this, new FragmentActionRunnable(this, 9));
	}

	@Override
	public MiradaLifecycle getMiradaLifecycle() {
		return UIExtensionsKt.toMiradaLifecycle(getLifecycle());
	}

	@Override
	public BasicPlayerUIViewStrings getStrings() {
		return viewStrings;
	}

	@Override
	public Resources getResourcesProvider() {
		// Null while the fragment is not added; BasicPlayerUIViewStrings catches the resulting
		// NullPointerException and returns an empty string.
		return isAdded() ? getResources() : null;
	}

	/**
	 * Shared by onCreateView, pausePlayer and attachPlayerLayout; its running flag tells whether a
	 * refresh is queued on its text view.
	 */
	public DebugPlayerComponent debugComponent;

	@Override
	public BasicPlayerUIContract.Presenter getPresenter() {
		return presenter;
	}

	/**
	 * Kept whether or not the message could be shown, so it stays accurate while the fragment is
	 * not added.
	 */
	public boolean mirroringDetected;

	@Override
	public void showFingerprint() {
		// The text is placed and shown only when an activity is attached, but the delayed runnable
		// below is posted either way.
		if (getActivity() != null) {
			// Show fingerprinting
			TextView fingerPrintTextView = rootLayout.findViewById(R.id.fingerprinting_text_view);
			placeFingerprint(0);
			fingerPrintTextView.setVisibility(View.VISIBLE);
		}

		// Fires after 60 s unless onPause or hideFingerprint clears mainHandler first.
		mainHandler.postDelayed(new FragmentActionRunnable(this, 13), 60000);
	}

	@Override
	public void hideNotReadyBackground() {
		postToUiHandler(UIRunnable.setVisibility(8, playerNotReadyBackground));
	}

	@Override
	public void placeFingerprint(int progress) {
		// Does nothing unless the current user has fingerprint text; rootLayout must already be
		// inflated.
		if (AndroidIrisInterface.userService.currentUser != null && AndroidIrisInterface.userService.currentUser.fingerprintText != null) {
			TextView fingerPrintTextView = rootLayout.findViewById(R.id.fingerprinting_text_view);
			try {
				String newText = AndroidIrisInterface.userService.currentUser.fingerprintText;
				fingerPrintTextView.setText(newText);
			} catch (Exception e) {
				//This is purely cosmetic
			}

			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fingerPrintTextView.getLayoutParams();
			// Random across the free width; before the root is measured its width is 0, the range
			// is negative and the margin is 0.
			params.leftMargin = randomInRange(0, rootLayout.getMeasuredWidth() - fingerPrintTextView.getWidth());

			int height = rootLayout.getMeasuredHeight();
			// Falls in the lower third: for a root 900 px tall and 50 px text, (900 / 3) * 2 = 600
			// and the margin is 600 to 850.
			params.topMargin = randomInRange((height / 3) * 2, rootLayout.getMeasuredHeight() - fingerPrintTextView.getHeight());

			// Progress 2 uses the display height instead of the root's measured height; without an
			// activity the top margin becomes 0.
			if (progress == 2) {
				int textHeight = fingerPrintTextView.getHeight();
				int topMargin = 0;
				if (getActivity() != null) {
					Display display = getActivity().getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int baseline = (size.y / 3) * 2;
					topMargin = randomInRange(baseline, size.y - textHeight);
				}
				params.topMargin = topMargin;
			}
			fingerPrintTextView.setLayoutParams(params);
		}
	}
}
