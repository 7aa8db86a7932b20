/*
 * Cast UIController that handles media status updates for the MyMiniControllerFragment given to
 * its constructor.
 */
package tv.mirada.iris.android.cast;

import loader.ClassInitializer;

import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class MyCustomUIController extends UIController {

	private final MyMiniControllerFragment mView;

	static {
		ClassInitializer.onInitialize(MyCustomUIController.class);
	}

	public MyCustomUIController(MyMiniControllerFragment view) {
		this.mView = view;
	}

	@Override
	public native void onMediaStatusUpdated();
}
