package start

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Looper
import android.telephony.TelephonyManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity

/**
 * The program's start, driven from the command line (host code, not a test: surefire's default
 * patterns skip this class; run it with -Dtest=start.Start, see the README).
 *
 * It starts the backend stand-in on a free port, points the app at it through the system property
 * "platform.baseUrl", lets Robolectric create InspireApplication and launches ApplicationActivity, then
 * runs the steps of the system property "steps", separated by ';' (write '\;' for a ';' in a text):
 *
 *     type:ID=TEXT            types TEXT into the field whose id name is ID
 *     click:NAME              clicks the view whose id name is NAME, or else the one that shows the text
 *                             NAME, first scrolling the list that holds it until it shows; a view that
 *                             takes no click is touched (down and up) at its centre, or at the text
 *     done:ID                 sends the field whose id name is ID its editor action, as the keyboard's action key
 *     hold:NAME               presses the view that click:NAME would touch and holds it (a long press)
 *     tap:NAME@X,Y            touches that view at X,Y (dp from its top left)
 *     swipe:NAME@X1,Y1>X2,Y2  drags a finger across that view from X1,Y1 to X2,Y2
 *     back                    goes back (closes the dialog on top, or presses back in the activity)
 *
 * The activity's window has the focus, as on a device. After the start and after each step it prints
 * the texts that the screen draws (those of views that draw text themselves too) and writes a
 * screenshot to target/screens/step-N.png (the printed texts also go to target/screens/steps.txt).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    companion object {
        private var server: BackendServer? = null

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = System.getProperty("backend.data", "stubs/backend/data.json")
            server = BackendServer.start(0, Paths.get(data)).also {
                // The application reads it when Robolectric creates it, which comes after this.
                System.setProperty("platform.baseUrl", it.url())
            }
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            server?.stop()
        }
    }

    private val screens = File("target/screens")
    private val transcript = StringBuilder()
    private val controllers = ArrayList<ActivityController<out Activity>>()
    private var lastToast: String? = null

    private val activity: Activity? get() = controllers.lastOrNull()?.get()

    @Test
    fun run() {
        screens.mkdirs()
        screens.listFiles { f -> f.name.startsWith("step-") }?.forEach { it.delete() }
        say("backend stand-in: ${server!!.url()}")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), ApplicationActivity::class.java)
        // The device is on a mobile network, whose country the app reads (TelephonyManager).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("es")
        try {
            controllers += Robolectric.buildActivity(ApplicationActivity::class.java, launch).setup().windowFocusChanged(true)
            settle()
            show(0, "start")
            runSteps()
        } finally {
            File(screens, "steps.txt").writeText(transcript.toString())
        }
    }

    private fun runSteps() {
        for ((i, step) in parseSteps(System.getProperty("steps").orEmpty()).withIndex()) {
            if (activity == null) {
                say("(the app has closed: step '$step' and the rest are not run)")
                break
            }
            try {
                perform(step)
            } catch (e: StepFailed) {
                say("step '$step' not done: ${e.message}")
            }
            settle()
            show(i + 1, step)
        }
    }

    // ---- steps ----

    private class StepFailed(message: String) : Exception(message)

    private fun parseSteps(steps: String): List<String> =
        steps.split(Regex("(?<!\\\\);")).map { it.replace("\\;", ";").trim() }.filter { it.isNotEmpty() }

    private fun perform(step: String) {
        val verb = step.substringBefore(':').trim().lowercase()
        val arg = step.substringAfter(':', "")
        when {
            verb == "back" && arg.isEmpty() -> back()
            verb == "allow" && arg.isEmpty() -> allow()
            verb == "click" -> click(arg.trim())
            verb == "type" && '=' in arg -> type(arg.substringBefore('=').trim(), arg.substringAfter('='))
            verb == "done" -> done(arg.trim())
            verb == "hold" -> hold(arg.trim())
            verb == "tap" && '@' in arg -> tap(arg.substringBeforeLast('@').trim(), points(arg.substringAfterLast('@')))
            verb == "swipe" && '@' in arg -> swipe(arg.substringBeforeLast('@').trim(), points(arg.substringAfterLast('@')))
            else -> throw StepFailed("unknown step (use type:ID=TEXT, done:ID, click:NAME, hold:NAME, tap:ID@X,Y, swipe:ID@X1,Y1>X2,Y2, allow or back)")
        }
    }

    /** "X,Y" or "X1,Y1>X2,Y2", in dp. */
    private fun points(text: String): List<PointF> = text.split('>').map { point ->
        val xy = point.split(',').mapNotNull { it.trim().toFloatOrNull() }
        if (xy.size != 2) throw StepFailed("'$point' is no point (write X,Y in dp)")
        PointF(xy[0], xy[1])
    }

    private fun type(idName: String, text: String) {
        val field = visibleViews().firstOrNull { sameId(it, idName) }
            ?: throw StepFailed("no field with id '$idName' on the screen")
        if (field !is TextView) throw StepFailed("'$idName' is a ${field.javaClass.simpleName}, not a text field")
        field.requestFocus()
        field.text = text
        if (field is EditText) field.setSelection(field.text.length)
    }

    /** The field's own editor action (its imeOptions; Done where it names none), as the keyboard's action key sends it. */
    private fun done(idName: String) {
        val field = visibleViews().firstOrNull { sameId(it, idName) }
            ?: throw StepFailed("no field with id '$idName' on the screen")
        if (field !is TextView) throw StepFailed("'$idName' is a ${field.javaClass.simpleName}, not a text field")
        field.onEditorAction((field.imeOptions and EditorInfo.IME_MASK_ACTION).takeIf { it > EditorInfo.IME_ACTION_NONE } ?: EditorInfo.IME_ACTION_DONE)
    }

    /** A view that a step names, and for a text that the view draws itself, where it is drawn (px from its top left). */
    private class Target(val view: View, val point: PointF? = null)

    private fun find(name: String): Target? {
        val views = visibleViews()
        val drawn by lazy { views.filter { drawsText(it) }.map { it to drawnTexts(it) } }
        // What was typed into a field is no label to click.
        val labels = views.filterIsInstance<TextView>().filter { it !is EditText }
        fun drawnText(ignoreCase: Boolean) = drawn.firstNotNullOfOrNull { (view, texts) ->
            texts.firstOrNull { it.text.equals(name, ignoreCase) }?.let { Target(view, it.point) }
        }
        return views.firstOrNull { sameId(it, name) }?.let { Target(it) }
            ?: labels.firstOrNull { it.text?.toString()?.trim() == name }?.let { Target(it) }
            ?: labels.firstOrNull { it.text?.toString()?.trim().equals(name, ignoreCase = true) }?.let { Target(it) }
            ?: drawnText(false) ?: drawnText(true)
            ?: views.firstOrNull { it.contentDescription?.toString().equals(name, ignoreCase = true) }?.let { Target(it) }
    }

    private fun click(name: String) {
        val target = reveal(name)
        // A view that handles touches itself and has no click listener (a guide grid, a selector) gets a finger.
        if (!target.view.hasOnClickListeners() && handlesTouch(target.view)) return touch(target)
        // A text inside a row or a button-like layout: the click belongs to the nearest clickable one.
        var view: View? = target.view
        while (view != null) {
            val parent = view.parent
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(view)
                if (parent.performItemClick(view, position, parent.getItemIdAtPosition(position))) return
            }
            if (view.isClickable || view.hasOnClickListeners()) break
            view = parent as? View
        }
        if (view == null) return touch(target)
        if (!view.isEnabled) throw StepFailed("'$name' is disabled")
        if (!view.performClick()) throw StepFailed("'$name' did not take the click")
    }

    /** A finger held on the target's text, or its centre, past the long-press time, then lifted. */
    private fun hold(name: String) {
        val target = reveal(name)
        val at = target.point ?: PointF(target.view.width / 2f, target.view.height / 2f)
        gesture(target.view, listOf(at, at), (ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 200).toLong())
    }

    private fun handlesTouch(view: View): Boolean =
        !view.javaClass.getMethod("onTouchEvent", MotionEvent::class.java).declaringClass.name.startsWith("android.")

    /** Down and up at the target's text, or at its centre. */
    private fun touch(target: Target) {
        val at = target.point ?: PointF(target.view.width / 2f, target.view.height / 2f)
        gesture(target.view, listOf(at, at))
    }

    private fun tap(name: String, points: List<PointF>) {
        if (points.size != 1) throw StepFailed("a tap takes one point, X,Y")
        val view = reveal(name).view
        gesture(view, listOf(px(view, points[0]), px(view, points[0])))
    }

    private fun swipe(name: String, points: List<PointF>) {
        if (points.size != 2) throw StepFailed("a swipe takes two points, X1,Y1>X2,Y2")
        val view = reveal(name).view
        val (from, to) = points.map { px(view, it) }
        gesture(view, (0..10).map { PointF(from.x + (to.x - from.x) * it / 10, from.y + (to.y - from.y) * it / 10) })
    }

    private fun px(view: View, dp: PointF): PointF {
        val density = view.resources.displayMetrics.density
        return PointF(dp.x * density, dp.y * density)
    }

    /**
     * A finger on [view] (its window gets the events, as on a device): down at the first point, moving
     * through the others, held still at the last (so that a drag doesn't fling) and up there, [upAfter] ms later.
     */
    private fun gesture(view: View, points: List<PointF>, upAfter: Long = 16) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val start = points.first()
        if (start.x < 0 || start.y < 0 || start.x > view.width || start.y > view.height) {
            throw StepFailed("the point ${start.x},${start.y} (px) is outside the view, ${view.width}x${view.height} px")
        }
        val root = view.rootView
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, point: PointF, after: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after))
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + point.x, at[1] + point.y, 0)
            event.source = InputDevice.SOURCE_TOUCHSCREEN
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, start, 0)
        points.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it, 16) }
        if (points.size > 2) send(MotionEvent.ACTION_MOVE, points.last(), 200)
        send(MotionEvent.ACTION_UP, points.last(), upAfter)
    }

    // ---- scrolling a list, as a finger does ----

    /**
     * The view that NAME names, once it shows: if it doesn't, the lists on the top window are dragged,
     * outermost first, each to its end and back, and the lists in them as they come into view.
     */
    private fun reveal(name: String): Target {
        find(name)?.let { if (shows(it)) return it }
        val searched = HashSet<String>()
        fun search(list: View): Target? {
            searched += keyOf(list)
            for (forward in listOf(true, false)) {
                var drags = 0
                while (true) {
                    while (true) {
                        val inner = lists().firstOrNull { it !== list && inside(it, list) && keyOf(it) !in searched } ?: break
                        search(inner)?.let { return it }
                    }
                    if (drags++ == 50 || !drag(list, forward)) break
                    find(name)?.let { if (shows(it)) return it }
                }
            }
            return null
        }
        while (true) {
            val list = lists().firstOrNull { list -> keyOf(list) !in searched && lists().none { it !== list && inside(list, it) } } ?: break
            search(list)?.let { return it }
        }
        return find(name) ?: throw StepFailed("nothing with id or text '$name' on the screen")
    }

    private fun shows(target: Target): Boolean {
        val shown = Rect()
        if (!target.view.isShown || !target.view.getGlobalVisibleRect(shown)) return false
        val at = IntArray(2).also { target.view.getLocationInWindow(it) }
        val point = target.point ?: PointF(target.view.width / 2f, target.view.height / 2f)
        return shown.contains((at[0] + point.x).toInt(), (at[1] + point.y).toInt())
    }

    /** The lists that show on the top window. */
    private fun lists(): List<View> = roots().lastOrNull()?.let { root ->
        walk(root).filter { (it is RecyclerView || it is AbsListView) && it.isShown && it.getGlobalVisibleRect(Rect()) }
    }.orEmpty()

    private fun inside(view: View, list: View): Boolean {
        var parent = view.parent
        while (parent is View) {
            if (parent === list) return true
            parent = parent.parent
        }
        return false
    }

    /** A list is known by the outermost list that holds it and its rows' positions in the lists between. */
    private fun keyOf(list: View): String {
        val key = StringBuilder()
        var outermost = list
        var child = list
        var parent = list.parent
        while (parent is View) {
            if (parent is RecyclerView) key.append('/').append(parent.getChildAdapterPosition(child))
            if (parent is AbsListView) key.append('/').append(parent.getPositionForView(child))
            if (parent is RecyclerView || parent is AbsListView) outermost = parent
            child = parent
            parent = parent.parent
        }
        return System.identityHashCode(outermost).toString() + key
    }

    /** Drags the list by half its shown size towards its end (or start); false when it can't move further. */
    private fun drag(list: View, forward: Boolean): Boolean {
        val way = if (forward) 1 else -1
        val vertical = list.canScrollVertically(1) || list.canScrollVertically(-1)
        if (if (vertical) !list.canScrollVertically(way) else !list.canScrollHorizontally(way)) return false
        val shown = Rect()
        if (!list.getLocalVisibleRect(shown)) return false
        val (from, to) = listOf(0.75f, 0.25f).let { if (forward) it else it.reversed() }
        val points = listOf(from, to).map {
            if (vertical) PointF(shown.exactCenterX(), shown.top + shown.height() * it)
            else PointF(shown.left + shown.width() * it, shown.exactCenterY())
        }
        val before = scrollPosition(list)
        gesture(list, (0..10).map { PointF(points[0].x + (points[1].x - points[0].x) * it / 10, points[0].y + (points[1].y - points[0].y) * it / 10) })
        settle(500)
        return scrollPosition(list) != before
    }

    private fun scrollPosition(list: View): List<Int> = when (list) {
        is RecyclerView -> listOf(list.computeHorizontalScrollOffset(), list.computeVerticalScrollOffset())
        is AbsListView -> listOf(list.firstVisiblePosition, list.getChildAt(0)?.top ?: 0)
        else -> listOf(list.scrollX, list.scrollY)
    }

    /** Answers the system's permission prompt with "Allow", as a person would on the device. */
    private fun allow() {
        val request = shadowOf(activity!!).lastRequestedPermission ?: throw StepFailed("no permission was asked for")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity!!.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    private fun back() {
        // A popup on top (a selector's list, a field's suggestions) takes the key and closes.
        val top = roots().last()
        if (top.javaClass.simpleName == "PopupDecorView") {
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { top.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
            if (!top.isShown || top.parent == null) return
        }
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) dialog.onBackPressed() else activity!!.onBackPressed()
    }

    // ---- running the app ----

    /**
     * Runs the UI thread (advancing its clock, so delayed posts come due) while the app's background
     * work and the backend answer, until the screen has stayed the same for a while.
     */
    private fun settle(quietMillis: Long = java.lang.Long.getLong("step.quiet", 1500)) {
        val start = System.currentTimeMillis()
        val quietFor = Duration.ofMillis(quietMillis)
        val most = java.lang.Long.getLong("step.wait", 20_000)
        var last = ""
        var since = start
        while (System.currentTimeMillis() - start < most) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // As a device's frame draws them, views that settle by scrolling (a drawer and its scrim) move on.
            roots().forEach { root -> walk(root).forEach { it.computeScroll() } }
            roots().forEach { tellScrolls(it) }
            followActivities()
            val now = roots().joinToString("\n") { texts(it).joinToString("\n") } + "|" + activity
            if (now != last) {
                last = now
                since = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - since >= quietFor.toMillis()) {
                return
            }
            Thread.sleep(50)
        }
    }

    /**
     * What a device's next frame does after a view in [root]'s window scrolled: tells the window's
     * scroll listeners (Robolectric draws no frames, so nothing else does).
     */
    private fun tellScrolls(root: View) {
        val attachInfo = ReflectionHelpers.getField<Any?>(root, "mAttachInfo") ?: return
        if (!ReflectionHelpers.getField<Boolean>(attachInfo, "mViewScrollChanged")) return
        ReflectionHelpers.setField(attachInfo, "mViewScrollChanged", false)
        ReflectionHelpers.callInstanceMethod<Any>(root.viewTreeObserver, "dispatchOnScrollChanged")
    }

    /** Starts the activities that the app started and drops those that finished. */
    private fun followActivities() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val started = app.nextStartedActivity ?: activity?.let { shadowOf(it).nextStartedActivity } ?: break
            val name = started.component?.className
            val type = name?.let { runCatching { Class.forName(it, true, javaClass.classLoader) }.getOrNull() }
            if (type == null || !Activity::class.java.isAssignableFrom(type)) {
                say("(the app started $started, which runs outside it)")
                continue
            }
            @Suppress("UNCHECKED_CAST")
            controllers += Robolectric.buildActivity(type as Class<out Activity>, started).setup().windowFocusChanged(true)
        }
        while (controllers.isNotEmpty() && (activity!!.isFinishing || activity!!.isDestroyed)) {
            val done = controllers.removeAt(controllers.size - 1)
            runCatching { done.pause().stop().destroy() }
            controllers.lastOrNull()?.let { if (!it.get().isDestroyed) runCatching { it.restart().resume().windowFocusChanged(true) } }
        }
    }

    /** The windows that are showing, bottom first: the activity's decor view, then its dialogs and popups. */
    private fun roots(): List<View> {
        val decor = activity?.window?.decorView ?: return emptyList()
        val global = WindowManagerGlobal.getInstance()
        val others = global.viewRootNames.mapNotNull { global.getRootView(it) }
            .filter { it !== decor && it.isShown && rootActivityOf(it) === activity }
        return listOf(decor) + others
    }

    private fun rootActivityOf(view: View): Activity? {
        var context = view.context
        while (context is android.content.ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    private fun visibleViews(): List<View> = roots().reversed().flatMap { walk(it) }

    private fun walk(view: View): List<View> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val all = arrayListOf(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) all += walk(view.getChildAt(i))
        return all
    }

    /** A resource id's name; none for View.NO_ID, 0 or an id that the code generated (no package byte). */
    private fun idNameOf(view: View): String? =
        if (view.id == View.NO_ID || view.id ushr 24 == 0) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** The id's name as written in the layout (edit_text_user) or as its binding names it (editTextUser). */
    private fun sameId(view: View, name: String): Boolean {
        val id = idNameOf(view) ?: return false
        return id == name || id.replace("_", "").equals(name.replace("_", ""), ignoreCase = true)
    }

    // ---- what the screen shows ----

    private fun texts(root: View): List<String> = walk(root).mapNotNull { view ->
        if (drawsText(view)) {
            val drawn = drawnTexts(view).joinToString(" / ") { it.text }
            return@mapNotNull if (drawn.isEmpty()) null else drawn + (idNameOf(view)?.let { "  <$it>" } ?: "")
        }
        if (view !is TextView) return@mapNotNull null
        val raw = view.text ?: ""
        // As drawn (all caps, say), but a field shows what was typed, a password too.
        val shown = if (view is EditText) raw else view.transformationMethod?.getTransformation(raw, view) ?: raw
        val text = shown.toString().lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" / ")
        val id = idNameOf(view)
        when {
            view is EditText -> "[${id ?: "field"}: " + (if (text.isEmpty()) "(${view.hint ?: ""})" else "\"$text\"") + "]"
            text.isEmpty() -> null
            view.isClickable && id != null -> "$text  <$id>"
            else -> text
        }
    }

    private class DrawnText(val text: String, val point: PointF)

    /** A view of the app or a library (no framework widget) that draws itself, texts maybe among it. */
    private fun drawsText(view: View): Boolean =
        view !is ViewGroup && view !is TextView && !view.javaClass.name.startsWith("android.")

    /** The texts that the view draws where it shows, in drawing order, with their middles (px from its top left). */
    private fun drawnTexts(view: View): List<DrawnText> {
        val shown = Rect()
        if (view.width == 0 || view.height == 0 || !view.getGlobalVisibleRect(shown)) return emptyList()
        val root = view.rootView
        val recorder = TextRecorder(root.width, root.height)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        recorder.clipRect(shown)
        recorder.translate((at[0] - view.scrollX).toFloat(), (at[1] - view.scrollY).toFloat())
        view.draw(recorder)
        return recorder.texts.map { DrawnText(it.text, PointF(it.point.x - at[0], it.point.y - at[1])) }
    }

    /** A canvas that keeps, instead of drawing them, the texts drawn on it where they fall inside its clip (window coordinates). */
    private class TextRecorder(width: Int, height: Int) : Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)) {
        val texts = ArrayList<DrawnText>()
        private val matrix = Matrix()
        private val clip = Rect()

        private fun record(text: CharSequence, x: Float, y: Float, paint: Paint) {
            val shown = text.toString().trim()
            if (shown.isEmpty()) return
            val width = paint.measureText(text.toString())
            val left = when (paint.textAlign) {
                Paint.Align.CENTER -> x - width / 2
                Paint.Align.RIGHT -> x - width
                else -> x
            }
            val middle = floatArrayOf(left + width / 2, y + (paint.ascent() + paint.descent()) / 2)
            if (!getClipBounds(clip) || !clip.contains(middle[0].toInt(), middle[1].toInt())) return
            getMatrix(matrix)
            matrix.mapPoints(middle)
            texts += DrawnText(shown, PointF(middle[0], middle[1]))
        }

        override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) =
            record(String(text, index, count), x, y, paint)
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) = record(text, x, y, paint)
        override fun drawText(text: String, start: Int, end: Int, x: Float, y: Float, paint: Paint) =
            record(text.substring(start, end), x, y, paint)
        override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) =
            record(text.subSequence(start, end), x, y, paint)
        override fun drawTextRun(text: CharArray, index: Int, count: Int, contextIndex: Int, contextCount: Int,
                                 x: Float, y: Float, isRtl: Boolean, paint: Paint) = record(String(text, index, count), x, y, paint)
        override fun drawTextRun(text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int,
                                 x: Float, y: Float, isRtl: Boolean, paint: Paint) = record(text.subSequence(start, end), x, y, paint)
    }

    private fun show(n: Int, step: String) {
        val fragments = (activity as? FragmentActivity)?.let { visibleFragments(it.supportFragmentManager.fragments) }
        say("")
        say("== step $n: $step ==")
        say("screen: ${activity?.javaClass?.simpleName ?: "(closed)"}" +
            if (fragments.isNullOrEmpty()) "" else " > " + fragments.joinToString(" > "))
        roots().forEachIndexed { i, root ->
            if (i > 0) say("  -- ${root.javaClass.simpleName} on top --")
            texts(root).forEach { say("  $it") }
        }
        ShadowToast.getTextOfLatestToast()?.let { if (it != lastToast) say("  (toast) $it") }
        lastToast = ShadowToast.getTextOfLatestToast()
        if (activity == null) return
        val file = File(screens, "step-$n.png")
        screenshot(file)
        say("screenshot: ${file.path}")
    }

    private fun visibleFragments(fragments: List<Fragment>): List<String> = fragments
        .filter { it.isAdded && it.isVisible }
        .flatMap { listOf(it.javaClass.simpleName) + visibleFragments(it.childFragmentManager.fragments) }

    /** Draws the activity's window and the dialogs on it into one picture. */
    private fun screenshot(file: File) {
        val decor = activity?.window?.decorView ?: return
        if (decor.width == 0 || decor.height == 0) return
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        roots().forEachIndexed { i, root ->
            if (root.width == 0 || root.height == 0) return@forEachIndexed
            if (i > 0) canvas.drawColor(0x66000000) // a dialog dims what is under it
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            val x = if (i > 0 && at[0] == 0) (decor.width - root.width) / 2 else at[0]
            val y = if (i > 0 && at[1] == 0) (decor.height - root.height) / 2 else at[1]
            canvas.save()
            canvas.translate(x.toFloat(), y.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun say(line: String) {
        println(line)
        transcript.append(line).append('\n')
    }
}
