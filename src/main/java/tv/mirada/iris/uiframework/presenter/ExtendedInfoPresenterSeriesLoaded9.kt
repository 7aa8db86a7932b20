/*
 * A no-argument callback that has the presenter's recording helper unlink the stored content from
 * its parent recording.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.uiframework.domain.InfoContent

internal class ExtendedInfoPresenterSeriesLoaded9(
    private val presenter: ExtendedInfoPresenter,
    private val content: InfoContent,
    private val parent: LinkedRecordingParent?
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        // When a helper exists, the parent must be a RecordingEntity, because a null or other type
        // throws at the cast.
        presenter.recordingHelper?.unlinkRecording(content.content, parent as RecordingEntity)
    }
}
