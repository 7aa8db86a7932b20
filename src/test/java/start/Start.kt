package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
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
 *     type:ID=TEXT    types TEXT into the field whose id name is ID
 *     click:NAME      clicks the view whose id name is NAME, or else the one that shows the text NAME
 *     back            goes back (closes the dialog on top, or presses back in the activity)
 *
 * After the start and after each step it prints the texts that the screen shows and writes a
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
        try {
            controllers += Robolectric.buildActivity(ApplicationActivity::class.java, launch).setup()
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
            verb == "click" -> click(arg.trim())
            verb == "type" && '=' in arg -> type(arg.substringBefore('=').trim(), arg.substringAfter('='))
            else -> throw StepFailed("unknown step (use type:ID=TEXT, click:NAME or back)")
        }
    }

    private fun type(idName: String, text: String) {
        val field = visibleViews().firstOrNull { sameId(it, idName) }
            ?: throw StepFailed("no field with id '$idName' on the screen")
        if (field !is TextView) throw StepFailed("'$idName' is a ${field.javaClass.simpleName}, not a text field")
        field.requestFocus()
        field.text = text
        if (field is EditText) field.setSelection(field.text.length)
    }

    private fun click(name: String) {
        val views = visibleViews()
        val target = views.firstOrNull { sameId(it, name) }
            ?: views.filterIsInstance<TextView>().firstOrNull { it.text?.toString()?.trim() == name }
            ?: views.filterIsInstance<TextView>().firstOrNull { it.text?.toString()?.trim().equals(name, ignoreCase = true) }
            ?: views.firstOrNull { it.contentDescription?.toString().equals(name, ignoreCase = true) }
            ?: throw StepFailed("nothing with id or text '$name' on the screen")
        // A text inside a row or a button-like layout: the click belongs to the nearest clickable one.
        var view: View = target
        while (true) {
            val parent = view.parent
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(view)
                if (parent.performItemClick(view, position, parent.getItemIdAtPosition(position))) return
            }
            if (view.isClickable || view.hasOnClickListeners() || parent !is View) break
            view = parent
        }
        if (!view.isEnabled) throw StepFailed("'$name' is disabled")
        if (!view.performClick()) throw StepFailed("'$name' did not take the click")
    }

    private fun back() {
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) dialog.onBackPressed() else activity!!.onBackPressed()
    }

    // ---- running the app ----

    /**
     * Runs the UI thread (advancing its clock, so delayed posts come due) while the app's background
     * work and the backend answer, until the screen has stayed the same for a while.
     */
    private fun settle() {
        val start = System.currentTimeMillis()
        val quietFor = Duration.ofMillis(java.lang.Long.getLong("step.quiet", 1500))
        val most = java.lang.Long.getLong("step.wait", 20_000)
        var last = ""
        var since = start
        while (System.currentTimeMillis() - start < most) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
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
            controllers += Robolectric.buildActivity(type as Class<out Activity>, started).setup()
        }
        while (controllers.isNotEmpty() && (activity!!.isFinishing || activity!!.isDestroyed)) {
            val done = controllers.removeAt(controllers.size - 1)
            runCatching { done.pause().stop().destroy() }
            controllers.lastOrNull()?.let { if (!it.get().isDestroyed) runCatching { it.restart().resume() } }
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

    private fun idNameOf(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** The id's name as written in the layout (edit_text_user) or as its binding names it (editTextUser). */
    private fun sameId(view: View, name: String): Boolean {
        val id = idNameOf(view) ?: return false
        return id == name || id.replace("_", "").equals(name.replace("_", ""), ignoreCase = true)
    }

    // ---- what the screen shows ----

    private fun texts(root: View): List<String> = walk(root).mapNotNull { view ->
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
