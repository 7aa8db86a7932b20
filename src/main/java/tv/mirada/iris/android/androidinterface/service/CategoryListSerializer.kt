/*
 * Converts a CategoryList to and from a binary stream for the ByteArraySerializer base class. Each
 * category is stored as path, title, visible flag and two string lists. The stream carries no
 * field names, so readFrom must read the fields in exactly the order writeTo writes them.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream

import tv.mirada.iris.android.androidinterface.model.Category
import tv.mirada.iris.android.androidinterface.model.CategoryList
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class CategoryListSerializer(dataStorageService: DataStorageService) : ByteArraySerializer<CategoryList>(dataStorageService) {
    val categorySerializer = CategorySerializer()
    override fun readFrom(dataInputStream: DataInputStream): CategoryList {
        // This block decodes each list element in the order writeTo emits the fields, so
        // reordering one side breaks the other.
        val categoryList = SerializerUtils.readList(dataInputStream) {

            val path = SerializerUtils.readString(it)

            val title = SerializerUtils.readString(it)

            // A missing visible flag reads back as false.
            val visible = SerializerUtils.readBoolean(it) ?: false

            val channelGroups = SerializerUtils.readStringList(it)

            val channelTags = SerializerUtils.readStringList(it)

            Category(path, title, visible, channelGroups, channelTags)
        }
        return CategoryList(categoryList)
    }

    override fun writeTo(data: CategoryList, dataOutputStream: DataOutputStream) {
        // When allCategories is null, nothing is written to the stream.
        data.allCategories?.let { categories ->
            SerializerUtils.writeList(categories, dataOutputStream) { c, dataOutputStream ->
                val category = c!!

                SerializerUtils.writeString(dataOutputStream, category.path)

                SerializerUtils.writeString(dataOutputStream, category.title)

                SerializerUtils.writeBoolean(category.visible, dataOutputStream)

                // entries and tags are written where readFrom expects channelGroups and
                // channelTags, so these two pairs must stay aligned.
                SerializerUtils.writeStringList(category.entries, dataOutputStream)

                SerializerUtils.writeStringList(category.tags, dataOutputStream)

            }

        }
    }
}
