/*
 * Converts a GenreList to and from a byte stream for ByteArraySerializer, passing each genre to a
 * GenreSerializer. Genres are written as a list and read back into a set, so duplicates merge.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream

import tv.mirada.iris.android.androidinterface.model.GenreList
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class GenreListSerializer(
    dataStorageService: DataStorageService
) : ByteArraySerializer<GenreList>(dataStorageService) {

    private val genreSerializer = GenreSerializer()

    override fun readFrom(stream: DataInputStream): GenreList? {
        var genreList: GenreList? = null
        // A list read as null gives a null GenreList, not an empty one.
        val genres = SerializerUtils.readList(stream) { genreSerializer.deserialize(it, null) }
        if (genres != null) {
            genreList = GenreList(genres.toSet())
        }
        return genreList
    }

    override fun writeTo(data: GenreList, stream: DataOutputStream) {
        val genres = data.genres?.toList()
        SerializerUtils.writeList(genres, stream) { genre, dos ->
            genreSerializer.serialize(genre!!, dos)
        }
        // -1 follows for a null genre set, the marker GenreSerializer writes for null children.
        if (genres == null) {
            SerializerUtils.writeInt(-1, stream)
        }
    }
}
