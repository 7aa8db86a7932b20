/*
 * Shows the downloads list in a RecyclerView from an array of CellViewInfo rows, each either a
 * header showing an item count or a download cell. The row type's ordinal doubles as the view
 * type, so getItemViewType and onCreateViewHolder stay in step through CellViewType. Download
 * cells get their text, progress, icons and logo at bind time. Background images load through
 * Assemblers.miradaExecutor and are kept in drawableCache by URL, so later binds of the same URL
 * skip the spinner. Clicks and long clicks become the holder's current adapter position and go to
 * onCellClickListener.
 */
package tv.mirada.iris.screens.mydownloads

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.DownloadCellViewBinding
import tv.mirada.iris.android.televisa.databinding.MultiTitleGridViewSeparatorBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.mydownloads.MyDownloadsContract.Companion.CellViewInfo
import tv.mirada.iris.screens.mydownloads.MyDownloadsContract.Companion.CellViewType
import tv.mirada.iris.uiframework.utils.showIf
import unnamed.DefaultLifecycle
import unnamed.ImageLoadListener
import unnamed.IntValueAction

class MyDownloadsAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnCellClickListener {
        fun onCellClick(position: Int)
        fun onCellLongClick(position: Int)
    }

    /**
     * This is a plain property: assigning a new array does not notify the RecyclerView, so the
     * caller has to call a notify method after replacing it.
     */
    var cellViewInfos = emptyArray<CellViewInfo>()

    var onCellClickListener: OnCellClickListener? = null

    /**
     * Keyed by background URL. A key mapped to null still counts as a hit in onBindViewHolder, so
     * that cell shows no image and no spinner instead of loading again.
     */
    internal val drawableCache = HashMap<String, Drawable?>()

    class HeaderViewHolder(internal val headerBinding: MultiTitleGridViewSeparatorBinding) : RecyclerView.ViewHolder(headerBinding.root)

    class DownloadViewHolder(internal val cellBinding: DownloadCellViewBinding) : RecyclerView.ViewHolder(cellBinding.root)

    override fun getItemCount(): Int {
        return cellViewInfos.size
    }

    override fun getItemViewType(position: Int): Int {
        return cellViewInfos[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Decodes the view type back through CellViewType.values(). HEADER (ordinal 0) gets the
        // separator layout and CELL (ordinal 1) gets the download cell layout.
        return when (CellViewType.values()[viewType]) {
            CellViewType.HEADER -> HeaderViewHolder(MultiTitleGridViewSeparatorBinding.inflate(inflater, parent))
            CellViewType.CELL -> DownloadViewHolder(DownloadCellViewBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cellViewInfo = cellViewInfos[position]
        when (holder) {
            is HeaderViewHolder -> {
                val itemsCount = cellViewInfo.quantity
                // quantity both picks the plural form and is the number formatted into it; for
                // example, 3 selects the form for three and inserts 3.
                holder.headerBinding.itemsCountLabel.text = holder.itemView.context.resources.getQuantityString(R.plurals.label_items_count, itemsCount, itemsCount)
            }
            is DownloadViewHolder -> {
                val cellBinding = holder.cellBinding
                cellBinding.parentTitle.text = cellViewInfo.parentTitle
                // The parent title is hidden whenever the text just set is null or blank, such as
                // the empty default in CellViewInfo.
                cellBinding.parentTitle.showIf(cellBinding.parentTitle.text.isNullOrBlank().not())

                cellBinding.title.text = cellViewInfo.mainTitle
                cellBinding.status.text = cellViewInfo.status1
                cellBinding.status2.text = cellViewInfo.status2
                cellBinding.downloadProgress.progress = cellViewInfo.downloadProgress
                cellBinding.downloadProgress.showIf(cellViewInfo.showDownloadProgressBar)
                cellBinding.selected.showIf(cellViewInfo.showSelectedIcon)
                cellBinding.downloadStatusErrorIcon.showIf(cellViewInfo.showErrorIcon)
                cellBinding.downloadStatusExpiredIcon.showIf(cellViewInfo.showExpiredIcon)
                cellBinding.cellNodeLogo.showIf(cellViewInfo.logo != null)
                cellViewInfo.logo?.let {
                    // The logo is decoded from the file path on every bind, on the calling thread.
                    // createFromPath gives null when the file can't be decoded, which leaves the
                    // view empty.
                    cellBinding.cellNodeLogo.setImageDrawable(Drawable.createFromPath(it))
                }
                if (cellViewInfo.background != null) {
                    val backgroundUrl = cellViewInfo.background
                    if (drawableCache.containsKey(backgroundUrl)) {
                        cellBinding.progressBarImageLoading.visibility = View.INVISIBLE
                        cellBinding.cellNodeImageBackground.setImageDrawable(drawableCache[backgroundUrl])
                    } else {
                        // Clearing the image first stops a recycled view from showing the previous
                        // cell's background while this one loads.
                        cellBinding.cellNodeImageBackground.setImageDrawable(null)
                        cellBinding.progressBarImageLoading.visibility = View.VISIBLE

                        // Loads the background off the main thread and refreshes this cell when done
                        Assemblers.miradaExecutor.addTask(DefaultLifecycle(4),
                            ImageLoadListener(backgroundUrl, this, 5),
                            IntValueAction(position, 4, this))
                    }
                } else {
                    // With no background, both the image and the spinner are cleared, so a
                    // recycled view keeps nothing from an earlier bind.
                    cellBinding.progressBarImageLoading.visibility = View.INVISIBLE
                    cellBinding.cellNodeImageBackground.setImageDrawable(null)
                }
                holder.cellBinding.root.setOnClickListener { onCellClicked(holder) }
                holder.cellBinding.root.setOnLongClickListener { onCellLongClicked(holder) }
            }
        }
    }

    private fun onCellClicked(holder: RecyclerView.ViewHolder) {
        // The position is read at click time, not bind time, so the listener gets the current
        // index after inserts or removals. NO_POSITION, as during removal, is ignored.
        if (holder.adapterPosition != RecyclerView.NO_POSITION) {
            onCellClickListener?.onCellClick(holder.adapterPosition)
        }
    }

    private fun onCellLongClicked(holder: RecyclerView.ViewHolder): Boolean {
        if (holder.adapterPosition != RecyclerView.NO_POSITION) {
            onCellClickListener?.onCellLongClick(holder.adapterPosition)
        }
        // Returning true consumes the long press, so it is not also delivered as a normal click.
        return true
    }
}
