/*
 * Draws a notification-count badge as a text view, with a BadgeCounterPresenter supplying the
 * count. Attaching to a window builds the presenter and registers the badge as an observer of the
 * lifecycle found from the view. The host's start and stop events then start and stop the
 * presenter, and detaching undoes both. Counts arrive through showCount, which updates the text
 * and visibility on the main thread once the lifecycle is created.
 */
package tv.mirada.iris.screens.notifications

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.IrisConfigurationUseCase
import tv.mirada.iris.presenters.hintnotification.BadgeCounterContract
import tv.mirada.iris.presenters.hintnotification.BadgeCounterPresenter
import tv.mirada.iris.uiframework.utils.findLifecycle
import tv.mirada.iris.uiframework.utils.runOnMainWhenCreated

internal class IrisNotificationBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs, android.R.attr.textViewStyle),
    BadgeCounterContract.View,
    DefaultLifecycleObserver {
    /**
     * Lifecycle of the host, found on attach; it stays null if none is found.
     */
    private var lifecycle: Lifecycle? = null
    private var presenter: BadgeCounterPresenter? = null

    init {
        // Hidden until showCount receives a non-empty count.
        visibility = View.GONE
        background = ContextCompat.getDrawable(context, R.drawable.notification_badge_background)
        textAlignment = TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        includeFontPadding = false
        setTextAppearance(R.style.Primary15Bold)
    }

    override fun onStop(owner: LifecycleOwner) {
        presenter?.stop()
    }

    override fun onStart(owner: LifecycleOwner) {
        presenter?.start()
    }


    /**
     * An empty string hides the badge; any other string is shown exactly as given.
     */
    override fun showCount(count: String) {
        lifecycle.runOnMainWhenCreated {
            text = count
            visibility = if (count.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Layout previews show a fixed "5" and build no presenter.
        if (isInEditMode) {
            text = "5"
            visibility = View.VISIBLE
        } else {
            // Stops any earlier presenter so that a second attach without a detach does not leave
            // two of them running.
            presenter?.stop()
            presenter = BadgeCounterPresenter(
                this,
                Assemblers.useCaseAssembler.irisNotificationsUseCase,
                UseCaseAssembler.getServiceListenerRegistration("IrisNotificationsService"),
                UseCaseAssembler.getServiceListenerRegistration("DynamicConfigurationService"),
                IrisConfigurationUseCase.dynamicConfigurationService
            )
            lifecycle = findLifecycle()
            // The presenter is started only through onStart, so if no lifecycle is found it never
            // starts.
            lifecycle?.addObserver(this)
        }
    }

    override fun onDetachedFromWindow() {
        // Leaving the window stops the presenter and drops the observer; the next attach builds a
        // new presenter and registers again, which replays onStart if the host is started.
        lifecycle?.removeObserver(this)
        presenter?.stop()
        presenter = null
        super.onDetachedFromWindow()
    }
}
