/*
 * Keeps a private Int color, initially 0, behind an observable delegate whose change handler does
 * nothing.
 */
package tv.mirada.iris.uiframework.view

import kotlin.properties.Delegates

class InspireTabFocusPainter {
    private var paintColor: Int by Delegates.observable(0) { _, _, _ -> }
}
