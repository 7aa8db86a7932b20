/*
 * Runs the details screen's recording actions off the UI thread and shows their results. Every
 * action goes through run. The use-case call runs on the executor, and its non-null result is
 * posted back to the UI thread. It goes to view.showRecordingResult, to showCancelResult, or by
 * default to showResult. canRecord and canDeleteSeries instead answer at once on the calling
 * thread. No state is kept between calls.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.domain.DeleteRecordingUseCase
import tv.mirada.iris.domain.ManageRecordingUseCase
import tv.mirada.iris.domain.recording.BuildRecordingOptionsUseCase
import tv.mirada.iris.domain.recording.CanRecordUseCase
import tv.mirada.iris.domain.recording.CreateRecordingUseCase
import tv.mirada.iris.domain.recording.ProtectRecordingUseCase
import tv.mirada.iris.screens.recordings.RecordingHelperView
import tv.mirada.iris.uiframework.domain.InfoEvent

/**
 * The recording actions of the details screen: record, cancel, resume and delete an event's or a
 * series' recordings. Each runs on the executor; its result goes to [view] on the UI thread.
 */
class RecordingHelperPresenter(
    private val view: RecordingHelperView,
    private val executor: MiradaExecutor,
    private val manageRecordingUseCase: ManageRecordingUseCase,
    private val deviceRepository: DeviceRepository,
    private val createRecordingUseCase: CreateRecordingUseCase,
    private val deleteRecordingUseCase: DeleteRecordingUseCase,
    private val canRecordUseCase: CanRecordUseCase,
    private val protectRecordingUseCase: ProtectRecordingUseCase,
    private val buildRecordingOptionsUseCase: BuildRecordingOptionsUseCase
) {

    /**
     * The task runs on the executor, and show runs later on the UI thread. A null from the task
     * means nothing happened, so the view is not called at all. The result is captured before the
     * post, so show receives exactly what the task returned.
     */
    private fun run(show: (Result<*, *>) -> Unit = view::showResult, task: () -> Result<*, *>?) {
        executor.execute {
            val result = task()
            executor.postToUi { if (result != null) show(result) }
        }
    }

    /**
     * Only the event decides the answer. content and parent are accepted but not passed on.
     */
    fun canRecord(event: Event, content: Content?, parent: LinkedRecordingParent?): Boolean =
        canRecordUseCase.canRecord(event)

    fun recordEvent(infoEvent: InfoEvent, content: Content) = run(view::showRecordingResult) { createRecordingUseCase.recordEvent(infoEvent.event) }

    /** Records every event of the series still to come. */
    fun recordSeries(content: Content) = run(view::showRecordingResult) {
        // Only the series' deliveries that are Events and have not ended are recorded, in their
        // listed order. A null result from recordEvent is dropped.
        val results = content.deliveries.orEmpty().filterIsInstance<Event>().filter { !it.isEnded() }
            .mapNotNull { createRecordingUseCase.recordEvent(it) }
        // The first failure is shown, else the first success. For example, if three events give
        // success, failure, success, the failure is shown. With no events left, the result is null
        // and nothing is shown.
        results.firstOrNull { !it.isSuccess() } ?: results.firstOrNull()
    }

    /** Cancels the event's recording: one under way, or one still scheduled. */
    fun cancelRecording(infoEvent: InfoEvent) = run(view::showCancelResult) {
        // An entity that is neither a Recording nor a ScheduledRecording, or is null, gives null,
        // and the view is not called.
        when (val entity = infoEvent.recordingEntity) {
            is Recording -> manageRecordingUseCase.cancelRecording(entity)
            is ScheduledRecording -> manageRecordingUseCase.cancelScheduledRecording(entity)
            else -> null
        }
    }

    /**
     * Only a Recording is deleted. A scheduled or missing entity gives null, so showResult is not
     * called.
     */
    fun deleteRecording(infoEvent: InfoEvent) = run {
        (infoEvent.recordingEntity as? Recording)?.let { deleteRecordingUseCase.deleteRecording(it) }
    }

    /**
     * A null parent gives null, so no call is made and nothing is shown. The resume and delete
     * series actions below work the same way.
     */
    fun cancelSeriesRecording(parent: LinkedRecordingParent?) = run { parent?.let { manageRecordingUseCase.cancelSeries(it) } }

    fun resumeSeriesRecording(parent: LinkedRecordingParent?) = run { parent?.let { manageRecordingUseCase.resumeSeries(it) } }

    fun canDeleteSeries(parent: LinkedRecordingParent): Boolean = deleteRecordingUseCase.canDeleteSeries(parent)

    fun deleteSeriesRecording(parent: LinkedRecordingParent?) = run { parent?.let { deleteRecordingUseCase.deleteSeries(it) } }
}
