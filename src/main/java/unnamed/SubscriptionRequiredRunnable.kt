package unnamed

import android.content.Context
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AppCompatDialog

import tv.iris.logger.Logger
import tv.mirada.iris.android.MiradaCallback
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.MiradaRequest
import tv.mirada.iris.android.androidinterface.service.BackgroundTasksService

/**
 * Work with the values [first], [second], [third] and [fourth], chosen by [index]:
 * 4, a Context, an AppCompatDialog, the subscription plans (a List or null) and the listener of
 * their clicks (an AdapterView.OnItemClickListener): shows the plans in the dialog;
 * 5, a MiradaRequest (or null), the MiradaLifecycle of its caller, the BackgroundTasksService and
 * the MiradaCallback (or null): runs the request here and gives its result to the callback on the
 * UI thread while the caller is still added.
 */
class SubscriptionRequiredRunnable(
    private val first: Any?,
    private val second: Any?,
    private val index: Int,
    private val third: Any?,
    private val fourth: Any?
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (index) {
            4 -> {
                val context = first as Context
                val dialog = second as AppCompatDialog
                val plans = (third as List<*>?).orEmpty().map { it.toString() }
                val listView = ListView(context)
                listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, plans)
                listView.onItemClickListener = fourth as? AdapterView.OnItemClickListener
                dialog.setContentView(listView)
                dialog.show()
            }
            5 -> {
                val request = first as MiradaRequest<Any?, Any?>? ?: return
                val lifecycle = second as MiradaLifecycle
                val callback = fourth as MiradaCallback<Any?, Any?>?
                val result = try {
                    request.execute()
                } catch (t: Throwable) {
                    Logger.error("BackgroundTasksService", "Request failed: $t")
                    return
                }
                (third as BackgroundTasksService).postToUi(Runnable {
                    if (lifecycle.isAdded()) {
                        callback?.onResult(result)
                    }
                })
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
