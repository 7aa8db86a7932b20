/*
 * Reads and writes a Genre tree recursively as id, name, child list, root flag and optional
 * images, in a fixed order that deserialize must match. Parent links are not stored: each child is
 * read with its enclosing genre passed as parent. Children pass through an ArrayList and back into
 * a set, so their order may change on a round trip.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

import tv.mirada.iris.android.androidinterface.model.Genre
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class GenreSerializer {
    @Throws(IOException::class)
    fun deserialize(input: DataInputStream, parent: Genre?): Genre {
        val id = SerializerUtils.readString(input)
        val name = SerializerUtils.readString(input)
        val genre = Genre(id, name)
        // Each nested call receives this genre as its parent before the child's own flags are
        // read.
        val children = SerializerUtils.readList(input) { dis: DataInputStream ->
            deserialize(
                dis,
                genre
            )
        }
        genre.children = children?.toSet()
        // Written as true when the genre has no parent
        val isRoot = SerializerUtils.readBoolean(input)
        // Comparing with false leaves parent unset when the flag reads true or null.
        if (isRoot == false) {
            genre.parent = parent
        }
        // The flag tells whether an Images block follows; without it the stream has no image
        // bytes.
        val hasImages = SerializerUtils.readBoolean(input)
        if (hasImages == true) {
            genre.images = Images.readFrom(input)
        }
        return genre
    }

    @Throws(
        IOException::class
    )
    fun serialize(genre: Genre, out: DataOutputStream) {
        SerializerUtils.writeString(out, genre.id)
        SerializerUtils.writeString(out, genre.name)
        val children = genre.children
        if (children != null) {
            SerializerUtils.writeList(
                ArrayList(children),
                out
            ) { g: Genre?, dataOut: DataOutputStream ->
                try {
                    // An IOException from one child is printed and the write moves on to the next
                    // child.
                    serialize(g!!, dataOut)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else {
            // -1 in place of a list marks null children, which deserialize reads back as null.
            SerializerUtils.writeInt(-1, out)
        }
        // Only whether a parent exists is written, never the parent itself.
        SerializerUtils.writeBoolean(genre.parent == null, out)
        val images = genre.images
        if (images != null) {
            SerializerUtils.writeBoolean(true, out)
            images.write(out)
        } else {
            SerializerUtils.writeBoolean(false, out)
        }
    }
}
