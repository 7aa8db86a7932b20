/*
 * Defines the Room row for one offline license: a text primary key, a last-usage time in
 * milliseconds and the raw key set bytes. Equality, hashing and printing are written by hand so
 * the byte array counts by content, not by reference.
 */
package tv.mirada.iris.android.player.offlineLicenses.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
internal class License(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "last_usage")
    val lastUsage: Long,
    @ColumnInfo(name = "key_set_id")
    val keySetId: ByteArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as License

        if (id != other.id) return false
        if (lastUsage != other.lastUsage) return false
        // Arrays are compared element by element, so two licenses holding equal bytes in separate
        // arrays are equal.
        if (!keySetId.contentEquals(other.keySetId)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + lastUsage.hashCode()
        result = 31 * result + keySetId.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "License(id=$id, lastUsage=$lastUsage, keySetId=${keySetId.contentToString()})"
    }
}
