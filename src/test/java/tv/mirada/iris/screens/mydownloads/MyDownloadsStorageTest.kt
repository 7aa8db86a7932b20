/*
 * Runs MyDownloadsStorageFragment on its own in a bare AppCompatActivity, with no backend or
 * login. show passes the three byte sizes as arguments, shows the dialog and idles the main looper
 * so its views exist. text reads a TextView from that dialog. Each expected size goes through the
 * same formatter and context, so the checks match however the sizes are worded.
 */
package tv.mirada.iris.screens.mydownloads

import android.os.Looper
import android.text.format.Formatter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.mirada.iris.android.androidcomponents.common.PieChart
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * The storage view of My downloads (MyDownloadsStorageFragment, as MyDownloadsFragment opens it
 * with the device's sizes): space used by other data, by downloads, free, and the percentages.
 */
@RunWith(RobolectricTestRunner::class)
class MyDownloadsStorageTest {

    /**
     * The theme is set before setup because AppCompat views need an AppCompat theme when they are
     * built.
     */
    private val storageHost: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()

    private fun show(total: Long, free: Long, downloads: Long): MyDownloadsStorageFragment =
        MyDownloadsStorageFragment().apply {
            // The keys are the ones the fragment reads its sizes from.
            arguments = bundleOf("totalCapacityBytes" to total, "freeBytes" to free, "downloadsBytes" to downloads)
            show(storageHost.supportFragmentManager, "MyDownloadsStorageFragment")
            // Idling runs the pending show transaction, so dialog is non-null afterwards.
            shadowOf(Looper.getMainLooper()).idle()
        }

    private fun MyDownloadsStorageFragment.text(id: Int) = dialog!!.findViewById<TextView>(id).text.toString()

    private fun size(bytes: Long) = Formatter.formatShortFileSize(storageHost, bytes)

    @Test
    fun storageSplitsUsedSpaceIntoOtherDataAndDownloads() {
        val gb = 1_000_000_000L
        val storage = show(total = 64 * gb, free = 20 * gb, downloads = 4 * gb)

        assertEquals(size(64 * gb), storage.text(R.id.total_capacity))
        // Other data is total minus free minus downloads: 64 − 20 − 4 = 40 GB.
        assertEquals(size(40 * gb), storage.text(R.id.used1_value))
        assertEquals(size(4 * gb), storage.text(R.id.used2_value))
        assertEquals(size(20 * gb), storage.text(R.id.used3_value))
        // 44 of 64 used is 68.75%, 20 of 64 free is 31.25%: each is rounded on its own.
        assertEquals("69%", storage.text(R.id.capacity_used_percentage))
        assertEquals("31%", storage.text(R.id.capacity_free_percentage))
        val chart = storage.dialog!!.findViewById<PieChart>(R.id.capacity_piechart)
        // The slices come in the order other data, downloads, free, as floats of the byte counts.
        assertEquals(listOf(40f * gb, 4f * gb, 20f * gb), chart.slices.map { it.value })

        // Accept dismisses the dialog; after idling, the tag lookup finds no fragment.
        storage.dialog!!.findViewById<TextView>(R.id.dialog_button_accept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, storageHost.supportFragmentManager.findFragmentByTag("MyDownloadsStorageFragment"))
    }

    @Test
    fun anUnknownTotalShowsNoPercentages() {
        // A total of 0 stands for an unknown size, and both percentages must read 0%.
        val storage = show(total = 0, free = 0, downloads = 0)

        assertEquals("0%", storage.text(R.id.capacity_used_percentage))
        assertEquals("0%", storage.text(R.id.capacity_free_percentage))
    }
}
