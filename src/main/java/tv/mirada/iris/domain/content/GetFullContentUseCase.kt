package tv.mirada.iris.domain.content

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.assembler.Assemblers
import tv.iris.logger.Logger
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
            val result = fetch(contentId, languageCode, promotionId, providerId, null)
            runOnUIThread {
                val loaded = result?.data as Content?
                if (result == null || result.error != null || loaded == null) listener.onFailure() else listener.onContentLoaded(loaded)
            }
        }
    }

    /**
     * Loads the full record of [content] (or of [delivery]'s content) with the deliveries that
     * [limit] allows, and hands it (null when it can't be had) to [onLoaded] on the main thread.
     * [section] and [origin] tell where the request comes from, for the log.
     */
    @JvmStatic
    fun getFullContent(
        content: Content?,
        delivery: ContentDelivery?,
        limit: DeliveryLimitParams?,
        section: String?,
        origin: String?,
        onLoaded: (Content?) -> Unit
    ) {
        val contentId = content?.id ?: delivery?.content?.id
        Logger.info("GetFullContentUseCase", "Full content $contentId for ${origin ?: "-"} in ${section ?: "-"}")
        Assemblers.backgroundExecutor.execute {
            val result = fetch(contentId, null, null, null, limit)
            runOnUIThread {
                onLoaded(if (result == null || result.error != null) null else result.data as Content?)
            }
        }
    }

    /** The full content from the platform's services; null when they are missing or the request throws. */
    private fun fetch(contentId: String?, languageCode: String?, promotionId: String?, providerId: String?, limit: DeliveryLimitParams?) =
        runCatching {
            tv.mirada.iris.domain.GetFullContentUseCase(
                AndroidIrisInterface.contentService!!,
                AndroidIrisInterface.userService!!
            ).getFullContent(contentId, languageCode, promotionId, providerId, limit)
        }.getOrNull()
}
