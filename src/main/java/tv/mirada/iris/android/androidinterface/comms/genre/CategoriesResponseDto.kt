/*
 * Gson shape of the categories response; error and extendedError, read by CategoryApiClient, come
 * from GenericResponseDto.
 */
package tv.mirada.iris.android.androidinterface.comms.genre

import com.google.gson.annotations.SerializedName
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

data class CategoriesResponseDto(
    @SerializedName("categories")
    val categories: List<CategoryDto>
) : GenericResponseDto()
