/*
 * Media-route dialog factory that keeps a style resource id for the chooser and controller
 * dialogs; the factory methods and the nested fragments' members are external and bodied through
 * JNI. Each fragment holds its own dialogStyleId behind an external getter and setter, and every
 * class here runs ClassInitializer.onInitialize when it is loaded.
 */
package tv.mirada.iris.android.cast

import loader.ClassInitializer

import android.content.Context
import android.os.Bundle

import androidx.annotation.StyleRes
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

class StylableMediaRouteDialogFactory
/**
 * Constructor
 *
 * @param styleId style resource for the dialogs
 */
(@field:StyleRes
 private val styleId: Int) : MediaRouteDialogFactory() {

    companion object {
        init {
            ClassInitializer.onInitialize(StylableMediaRouteDialogFactory::class.java)
        }
    }

    external override fun onCreateChooserDialogFragment(): MediaRouteChooserDialogFragment

    external override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment

    // Nested, not inner, so instances carry no reference to the factory and keep their style only
    // in dialogStyleId.
    class StylableMediaRouteChooserDialogFragment : MediaRouteChooserDialogFragment() {
        /**
         * 0 is Android's null resource id, so no style is named until this field changes.
         */
        private var dialogStyleId: Int = 0

        companion object {
            init {
                ClassInitializer.onInitialize(StylableMediaRouteChooserDialogFragment::class.java)
            }
        }

        external fun getDialogStyleId(): Int

        external override fun onCreateChooserDialog(context: Context, savedInstanceState: Bundle?): MediaRouteChooserDialog

        /**
         * Sets the style of the dialog
         */
        external fun setDialogStyleId(dialogStyleId: Int)
    }

    class StylableMediaRouteControllerDialogFragment : MediaRouteControllerDialogFragment() {
        private var dialogStyleId: Int = 0

        companion object {
            init {
                ClassInitializer.onInitialize(StylableMediaRouteControllerDialogFragment::class.java)
            }
        }

        external fun getDialogStyleId(): Int

        external override fun onCreateControllerDialog(context: Context, savedInstanceState: Bundle?): MediaRouteControllerDialog

        /**
         * Sets the style of the dialog
         */
        external fun setDialogStyleId(dialogStyleId: Int)
    }

}
