/*
 * Stores a PersonalRecommendation as a map of two lists, "lstRatings" and "lstRecommendations",
 * each holding one small map per entry. writeTo builds those maps from the model, and readFrom
 * walks the lists in stored order to rebuild Rating and Recommendation objects. Both methods key
 * each entry by contentId. The ratings are saved as enum names and read back through getEnum.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.PersonalRecommendation
import tv.mirada.iris.android.androidinterface.model.Rating
import tv.mirada.iris.android.androidinterface.model.Recommendation
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.PersonalRecommendationRepository.UserRating
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getEnum
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getInt
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getList
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.getString
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.readMap
import tv.mirada.iris.android.androidinterface.util.SerializerUtils.writeMap

class PersonalRecommendationDataSerializer(dataStorageService: DataStorageService) :
    ByteArraySerializer<PersonalRecommendation>(dataStorageService) {
    override fun readFrom(dataInputStream: DataInputStream): PersonalRecommendation? {
        val map = readMap(dataInputStream)

        // The rating is read by enum name, because writeTo stores rating.name. Renaming a
        // UserRating constant stops older stored data from matching.
        val ratings = getList("lstRatings", map).map {
            Rating(
                getString("contentId", it),
                getEnum(it, "rating", UserRating::class.java)
            )
        }
        // Each recommendation score is read with getInt from the "score" key that writeTo fills
        // with the Int score.
        val recommendations =
            getList("lstRecommendations", map).map {
                Recommendation(
                    getString("contentId", it),
                    getInt("score", it)
                )
            }
        // Both lists keep the order in which they were stored, because map keeps element order.
        return PersonalRecommendation(ratings, recommendations)
    }

    override fun writeTo(
        data: PersonalRecommendation,
        dataOutputStream: DataOutputStream
    ) {
        // Only contentId and the rating name are saved, so any other Rating state is not kept
        // across a round trip.
        val lstRatings = data.lstRatings.map {
            mapOf(
                "contentId" to it.contentId,
                "rating" to it.rating.name
            )
        }
        val lstRecommendations =
            data.lstRecommendations.map {
                mapOf(
                    "contentId" to it.contentId,
                    "score" to it.score
                )
            }

        // The two top-level keys must match the names that readFrom passes to getList.
        val map = mapOf(
            "lstRatings" to lstRatings,
            "lstRecommendations" to lstRecommendations
        )

        writeMap(map, dataOutputStream, true)
    }
}
