/*
 * Loads the account's purchases on a background executor and sorts them newest first by dat. The
 * list is posted back to the UI thread into a ListView adapter, and the empty text shows when
 * there are no purchases. The adapter is attached with the view, so the list is empty until the
 * load returns.
 */
package tv.mirada.iris.screens.settings.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.androidinterface.model.Purchase
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.settings.views.RentalsHistoryListAdapter
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle
import tv.mirada.iris.uiframework.utils.setVisible

/**
 * The rentals history page of the settings: every purchase of the account, the latest first, with
 * its price and the time left (or its start date). The settings screen also tells it apart by its
 * type (back key, household PIN).
 */
class RentalsHistoryFragment : Fragment() {

    private var adapter: RentalsHistoryListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rentals_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listAdapter = RentalsHistoryListAdapter(requireActivity())
        adapter = listAdapter
        view.findViewById<ListView>(R.id.rentals_history_list).adapter = listAdapter
        // Without a PurchaseRepository or an executor nothing is loaded: the list stays empty and
        // the empty text keeps its layout visibility.
        val repository = AndroidIrisInterface.purchaseService as? PurchaseRepository ?: return
        val executor = AndroidIrisInterface.backgroundTasksService ?: return
        executor.execute {
            val purchases: List<Purchase> = try {
                repository.getPurchases().sortedByDescending { it.dat }
            } catch (e: Exception) {
                emptyList()
            }
            // The result goes back to the UI thread before touching the adapter, and showPurchases
            // also returns early if the view is gone.
            executor.postToUi { runOnViewLifecycle { showPurchases(purchases) } }
        }
    }

    private fun showPurchases(purchases: List<Purchase>) {
        val view = view ?: return
        // Clearing first makes a repeated load replace the rows rather than add to them.
        adapter?.clear()
        adapter?.addAll(purchases)
        view.findViewById<TextView>(R.id.rentals_history_empty).setVisible(purchases.isEmpty())
    }
}
