/*
 * Declares the live-player view and presenter interfaces, extending the PlayerUIContract ones with
 * live controls, a live toggle, quality selection and offset seeking.
 */
package tv.mirada.iris.android.androidcomponents.player;

public class LivePlayerUIContract {
	public interface View extends PlayerUIContract.View {
		void showLiveControls();

		void hideLiveControls();

		void onPlayerDetached();
	}

	public interface Presenter extends PlayerUIContract.Presenter {
		void setQualityIndex(int qualityIndex);

		void onLiveToggle();

		boolean isLive();

		void seekToOffset(int offset);

		boolean canSeek();
	}
}
