/*
 * Supplies a partition name, which may be null.
 */
package tv.mirada.iris.android.androidinterface.service

interface PartitionProvider {
    fun getPartitionName(): String?
}
