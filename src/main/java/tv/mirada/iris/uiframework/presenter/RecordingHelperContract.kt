/*
 * Declares a presenter/view contract for recordings. The Presenter side takes requests about
 * events, content and linked recording parents. The View side is what a presenter calls to show
 * recordings, options, confirmations, loading state and results. No call order is fixed here.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.PVR
import tv.mirada.iris.android.androidinterface.model.RecordingEntity

import unnamed.ComponentData

interface RecordingHelperContract {

    interface Presenter {
        fun addEventRecordings(event: Event, recordings: List<RecordingEntity>)

        fun recordContent(content: Content)

        fun linkRecording(content:Content,linkedRecordingParent: LinkedRecordingParent )

        fun unlinkRecording(content:Content,linkedRecordingParent: LinkedRecordingParent )

        fun hasLinkedParent(linkedRecordingParent:LinkedRecordingParent):Boolean

        fun cancelRecording(content: Content)

        fun recordEvent(event: Event)

        /**
         * content and linkedParentContent are nullable, so a caller can ask about an event alone;
         * the Boolean answer comes from the implementation.
         */
        fun canRecord( event: Event, content: Content?,
             linkedParentContent: LinkedRecordingParent?): Boolean

    }

    interface View {
        fun showEventRecordings(event: Event, recordings: List<RecordingEntity>)

        fun showEventDetails(event: Event)

        fun showContentRecording(content: Content)

        /**
         * The confirm lambda takes nothing and returns nothing, so anything it needs must be
         * captured when it is built.
         */
        fun showConfirmDialog(recording: RecordingEntity,
                              confirm:() -> Unit)

        fun showRecordingPvr(recording: RecordingEntity, pvr: PVR)

        fun showRecordingOptions(recording: RecordingEntity, event: Event, content: Content, pvr: PVR)

        /**
         * The result methods take Result<*, *>, so results with any error and payload type are accepted.
         */
        fun showDeleteResult(result: Result<*, *>)

        fun showRecordingsError(result: Result<*, *>)

        fun showRecordingResult(result: Result<*, *>)

        fun showCancelResult(result: Result<*, *>)

        fun showSaveResult(result: Result<*, *>)

        fun showRecordingDeleted(recordingDeleted: RecordingEntity)

        /**
         * showLoading and hideLoading form a pair; each is a separate call with no built-in link
         * between them.
         */
        fun showLoading()

        fun hideLoading()

        /**
         * This is the only View member that returns a value instead of displaying something.
         */
        fun getRecordingState():ComponentData

        fun showDeleteConfirm(recording: RecordingEntity,
                              confirm:() -> Unit)
    }
}
