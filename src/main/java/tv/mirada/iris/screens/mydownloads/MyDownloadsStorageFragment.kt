/*
 * Shows a storage-usage dialog whose byte figures come from the fragment arguments
 * "totalCapacityBytes", "freeBytes" and "downloadsBytes". onCreateDialog inflates the binding,
 * keeps it in a field, and then calls updateCapacity. updateCapacity splits used space into
 * downloads and everything else, fills the size and percentage labels, and rebuilds the pie chart.
 * The binding must be set before updateCapacity runs, and onDestroyView clears it again.
 */
package tv.mirada.iris.screens.mydownloads

import android.app.Dialog
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.DialogCapacityPiechartDownloadsBinding
import kotlin.math.roundToInt

internal class MyDownloadsStorageFragment : DialogFragment() {
    /**
     * Set in onCreateDialog and cleared in onDestroyView; every method that uses it dereferences
     * it with !!.
     */
    private var binding: DialogCapacityPiechartDownloadsBinding? = null

    private fun updateCapacity(
        totalBytes: Long,
        freeBytes: Long,
        downloadsBytes: Long
    ) {
        val usedBytes = totalBytes - freeBytes
        // Example: total 1000, free 250 and downloads 200 give used 750, of which 550 is space not
        // taken by downloads.
        val usedWithoutDownloads = usedBytes - downloadsBytes

        binding!!.totalCapacity.text = formatSize(totalBytes)
        binding!!.used1Value.text = formatSize(usedWithoutDownloads)
        binding!!.used2Value.text = formatSize(downloadsBytes)
        binding!!.used3Value.text = formatSize(freeBytes)

        // Rounding fails when the total is zero, so the percentage falls back to 0
        binding!!.capacityUsedPercentage.text = getPercentageText(
            runCatching { (usedBytes * 100f / totalBytes.toFloat()).roundToInt() }.getOrDefault(0)
        )

        // Computed apart from the used percentage, so rounding can push the pair past 100: 33.5
        // and 66.5 round to 34 and 67.
        binding!!.capacityFreePercentage.text = getPercentageText(
            runCatching { (100f * freeBytes.toFloat() / totalBytes.toFloat()).roundToInt() }.getOrDefault(0)
        )


        // Pie chart
        binding!!.capacityPiechart.clear()
        // The three slices are other used space, downloads and free space, in that order; they add
        // back up to totalBytes (550 + 200 + 250 = 1000).
        binding!!.capacityPiechart.addSlice(usedWithoutDownloads.toFloat(), R.color.dnp_capacity_used1_color)
        binding!!.capacityPiechart.addSlice(downloadsBytes.toFloat(), R.color.dnp_capacity_used2_color)
        binding!!.capacityPiechart.addSlice(freeBytes.toFloat(), R.color.dnp_capacity_used3_color)
    }

    private fun formatSize(sizeBytes: Long): String {
        return Formatter.formatShortFileSize(context, sizeBytes)
    }

    override fun onCreateDialog(bundle : Bundle?) : Dialog {
        // The binding goes into the field before updateCapacity runs, because that method reads it
        // only through the field.
        val binding = DialogCapacityPiechartDownloadsBinding.inflate(LayoutInflater.from(context))
        this.binding = binding
        val dialogAccept = binding.dialogButtonAccept

        dialogAccept.setOnClickListener {
            dismiss()
        }

        // With no arguments the labels and chart keep their inflated state; a missing key reads as
        // 0, which sends the percentages to their fallback.
        arguments?.let {
            updateCapacity(
                totalBytes = it.getLong("totalCapacityBytes"),
                freeBytes = it.getLong("freeBytes"),
                downloadsBytes = it.getLong("downloadsBytes")
            )
        }

        return AlertDialog.Builder(requireContext())
            .setView(this.binding!!.root)
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the inflated views are not kept once the view is destroyed.
        binding = null
    }

    /**
     * Returns an empty string when the fragment has no context.
     */
    private fun getPercentageText(percentage: Int): CharSequence =
        context?.resources?.getString(R.string.label_percentage, percentage).orEmpty()

    companion object
}
