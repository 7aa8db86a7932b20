/*
 * Shows a horizontal strip of poster cells for the "like this" contract view and passes taps back
 * to the presenter. Init inflates the binding and sizes a StripAdapter from the screen dimension
 * minus side padding. Each tapped item's index goes to the presenter. The presenter drives the
 * view through showElements, which maps nodes to cells and hides the progress bar, and through the
 * parental message and popup calls. When the owner is destroyed, onDestroy tears everything down.
 */
package tv.mirada.iris.screens.extendedinfo.likethis

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.utility.ParentalControlUIHelper
import tv.mirada.iris.android.androidcomponents.utility.ParentalPopupListener
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoLikeThisStripLayoutBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.presenters.likethis.LikeThisContract
import tv.mirada.iris.presenters.likethis.LikeThisPresenter
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.screens.elements.strip.StripAdapter
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.findHost
import tv.mirada.iris.uiframework.utils.findActivity
import tv.mirada.iris.uiframework.utils.getScreenDimension
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isWidescreen
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.view.mappings.DefaultElementsDataModelMapper

import unnamed.ScreenLifecycle

class LikeThisView @JvmOverloads constructor( context : Context, attrs : AttributeSet? = null): FrameLayout(context, attrs, 0, 0),
    LikeThisContract.View, DefaultLifecycleObserver
{
    // Assigned from outside; taps that arrive while it is null are dropped.
    var presenter : LikeThisPresenter ?= null
    private var lifecycle : ScreenLifecycle? = null

    val binding : ExtendedInfoLikeThisStripLayoutBinding
    val adapter : StripAdapter
    var mapper : DefaultElementsDataModelMapper =
        DefaultElementsDataModelMapper(
            AndroidIrisInterface.parentalControl,
            UseCaseAssembler.getGenreImageUseCase(),
            UseCaseAssembler.getElementsRecordingIconUseCase(),
            Assemblers.systemCurrentTime
        )

    init {
        binding = ExtendedInfoLikeThisStripLayoutBinding.inflate(LayoutInflater.from(context), this, true)

        // Side padding is 0 on mobile, 64dp on widescreen and 80dp otherwise; for example,
        // widescreen gives size = screen dimension minus 128dp converted to pixels.
        val padding = if (isMobile()) 0 else dpToPx(if (context.isWidescreen()) 64 else 80, resources)
        val size = context.getScreenDimension() - 2 * padding
        adapter =
            StripAdapter(
                Cell.ImageType.POSTER,
                size,
                if (isMobile()) 0 else if (context.isWidescreen()) 8 else 6
            )
        // Only the item index (second lambda argument) is forwarded; the other two are ignored.
        adapter.onItemAction = { _, i, _ -> presenter?.onElementSelected(i) }
        binding.recyclerView.adapter = adapter
    }

    // The presenter is destroyed before the list is cleared, so it stops pushing data first.
    // Removing the observer stops further callbacks from this owner.
    override fun onDestroy(owner: LifecycleOwner) {
        presenter?.destroy()
        adapter.submitList(emptyList())
        owner.lifecycle.removeObserver(this)
        lifecycle = null
    }

    override fun getLifecycle(): MiradaLifecycle {
        // Without an attached lifecycle, fall back to one that always answers false
        return lifecycle ?: MiradaLifecycle { false }
    }

    override fun showElements(list: MutableList<ElementsNode>) {
        // An empty list hides the whole view rather than showing an empty strip.
        setVisible(this, list.isNotEmpty())
        val cells = mapper.mapCells(list)
        adapter.submitList(cells)
        val progressBar = binding.progressBar
        // The progress bar is hidden whether or not any cells were delivered.
        setVisible(progressBar, false)
    }

    override fun showParentalControl() {
        context?.also {
            ParentalControlUIHelper.showAdultDisabledMessage(it, findHost(this))
        }
    }

    override fun showParentalPopup(callback: () -> Unit)
    {
        // The popup needs an Activity; if none is found, nothing is shown and the callback is
        // never invoked.
        context.findActivity()?.also {
            ParentalControlUIHelper.showParentalPopup(it, ParentalPopupListener(callback, null, null))
        }
    }
}
