package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.elements.ElementsError
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.service.ElementsRepository

/**
 * Loads the data behind a component's link: from the Elements service's cache when it holds it,
 * from the platform otherwise. Calls block, so they run off the main thread.
 */
class GetElementsComponentUseCase(private val elementsRepository: ElementsRepository) {

    /**
     * The link's data. A failure carries the service's ElementsError, or GenericError when the
     * service gave none; a success with no data counts as a GenericError too.
     */
    fun getElements(link: ElementsLink): Result<ElementsError, ElementsComponentData> {
        elementsRepository.getLinkComponentData(link)?.let { cached ->
            return Result(null, cached)
        }
        val result = elementsRepository.followLink(link)
        val data = result.data
        return if (result.isSuccess() && data != null) {
            Result(result.httpCode, result.errorCode, null, data, null, result.extendedError)
        } else {
            Result(
                result.httpCode,
                result.errorCode,
                result.error as? ElementsError ?: ElementsError.GenericError,
                null,
                result.throwable,
                result.extendedError
            )
        }
    }

    /**
     * The link's data when the Elements service's cache holds it, without a request; else null.
     */
    fun getCachedElements(link: ElementsLink): ElementsComponentData? =
        elementsRepository.getLinkComponentData(link)

    /**
     * Up to [count] cells of the other applications' component (the installed apps that the
     * service's provider knows). GenericError when the service has none.
     */
    fun getOtherElements(count: Int): Result<ElementsError, ElementsComponentData> {
        val link = ElementsLink(
            OTHER_APPS_PAGE, OTHER_APPS_PAGE, POPULATION_INSTALLED_APP, null, null, null, null,
            null, null, false
        )
        val data = elementsRepository.getLinkComponentData(link)
            ?: return Result(ElementsError.GenericError, null)
        val cells = data.cells?.take(count)
        return Result(
            null,
            ElementsComponentData(
                data.id, data.page, data.version, cells, data.title, data.size, data.sections,
                data.items, cells?.size, data.nodesPerPage, data.filters, data.expires,
                data.refreshStart, data.refreshPeriod
            )
        )
    }

    private companion object {
        const val OTHER_APPS_PAGE = "other_apps"
        const val POPULATION_INSTALLED_APP = "INSTALLED_APP"
    }
}
