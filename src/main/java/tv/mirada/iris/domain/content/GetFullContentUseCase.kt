package tv.mirada.iris.domain.content

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.uiframework.utils.runOnUIThread

/**
 * Loads the full record of a content (or of the event's content) off the main thread and hands it
 * to a listener on the main thread.
 */
object GetFullContentUseCase {

    interface GetFullContentUseCaseListener {

        fun onFailure()

        fun onContentLoaded(result: Content?)
    }

    /**
     * The content id is taken from [content], or from [event]'s content when [content] is null.
     */
    @JvmStatic
    fun execute(
        content: Content?,
        event: Event?,
        languageCode: String?,
        promotionId: String?,
        providerId: String?,
        listener: GetFullContentUseCaseListener
    ) {
        val contentId = content?.id ?: event?.content?.id
        Assemblers.backgroundExecutor.execute {
            val result = tv.mirada.iris.domain.GetFullContentUseCase(
                AndroidIrisInterface.contentService!!,
                AndroidIrisInterface.userService!!
            ).getFullContent(contentId, languageCode, promotionId, providerId, null)
            runOnUIThread {
                val loaded = result.data as Content?
                if (result.error != null || loaded == null) listener.onFailure() else listener.onContentLoaded(loaded)
            }
        }
    }
}
